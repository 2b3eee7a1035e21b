package symetia.copper.coppercity.activity;

/**
 * Page a welfare activity is joined through (its look_url), handed in the "url" extra.
 */
public class FuliOtherActivity extends BannerActivity {

    @Override
    protected String title() {
        return "福利活动";
    }
}
