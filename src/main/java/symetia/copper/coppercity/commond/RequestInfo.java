package symetia.copper.coppercity.commond;

/**
 * Reply envelope bean that callbacks pass as their class token: is_encrypt and the body JSON text.
 */
public class RequestInfo {
    private boolean is_encrypt;
    private String body;

    public boolean isIs_encrypt() {
        return is_encrypt;
    }

    public void setIs_encrypt(boolean is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
