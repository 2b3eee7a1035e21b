/*
 * Serializable record of one image: its id, thumbnail path, full path and a selection flag that
 * starts false.
 */
package symetia.copper.coppercity.tools;

import java.io.Serializable;

public class ImageItem implements Serializable{
	private static final long serialVersionUID = -3917764214596708310L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected=false;
}
