package symetia.copper.coppercity.bannerutils;

/**
 * One banner slide: the address of its image.
 */
public class ADInfo {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
