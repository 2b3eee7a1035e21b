/*
 * Groups ImageItem entries under a bucket name, with a public count field.
 */
package symetia.copper.coppercity.tools;

import java.util.List;

/**
 * 
 * <p>
 * 文件描述：	图片存储器
 */
public class ImageBucket {  
	
    public int count = 0;  
    public String bucketName;  
    public List<ImageItem> imageList;
}
