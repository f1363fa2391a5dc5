/**
 * The start: keeps the kit's expiry, connects to a local event database and opens the main
 * window.
 */
public class VTMain
{
    public static void main(String[] args) throws Exception
    {
        // Zero means the kit never expires; otherwise the value is compared in milliseconds with
        // the clock, and a past date shows ExpiredKit and exits with status 1 before anything else
        // starts.
        long expires = BasicUtils.getExpirationTime();
        if (expires != 0 && expires < System.currentTimeMillis()) {
            MessageHandler.getInstance().handleMessage(null,
                new Message(0, "ExpiredKit", BasicUtils.getExpirationString()));
            System.exit(1);
        }
        ProgramModel.getInstance().connectTo(null, null, null, null);
        new VTDatabase();
        new ControlPanel().setVisible(true);
        // The rules of the rule file are checked from the start.
        RuleSetupDialog.getInstance();
    }
}
