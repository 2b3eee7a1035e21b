package symetia.copper.coppercity.interview;

/**
 * The login screen as LoginPresenter drives it: it shows the input errors the presenter finds.
 */
public interface ILoginView {
    /** Phone number or password is empty. */
    void showInputNoNull();

    /** The phone number is not 11 characters long. */
    void showUsernameLengthError();
}
