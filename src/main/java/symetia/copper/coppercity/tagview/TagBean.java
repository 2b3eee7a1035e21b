/*
 * Holds one tag's id, name, path and a fourth string read back through getTag_get. The constructor
 * sets all four fields, and the setters can replace the id, name and path.
 */
package symetia.copper.coppercity.tagview;

public class TagBean {
	private String tag_id;
	private String tag_name;
	private String tag_get;
	private String tag_path;

	/**
	 * The tag_all argument is stored as tag_get.
	 */
	public TagBean(String tag_id, String tag_name, String tag_all,
			String tag_path) {
		this.tag_id = tag_id;
		this.tag_name = tag_name;
		tag_get = tag_all;
		this.tag_path = tag_path;
	}

	public String getTag_id() {
		return tag_id;
	}

	public String getTag_get() {
		return tag_get;
	}

	public void setTag_get() {
		tag_get = tag_get;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getTag_path() {
		return tag_path;
	}

	public void setTag_path(String tag_path) {
		this.tag_path = tag_path;
	}

}
