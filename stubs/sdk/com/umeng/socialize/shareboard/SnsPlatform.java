/** Stand-in for the Umeng share SDK: the share board entry the user tapped. */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
