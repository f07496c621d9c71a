/*
 * Stand-in for the app store's billing service. It answers every purchase as unpaid; only a test's own call to
 * setPaid may change that.
 */
package billing;

public final class Billing
{
    private static boolean paid;

    private Billing()
    {
    }

    public static void setPaid(boolean paid)
    {
        Billing.paid = paid;
    }

    public static boolean purchase(String productId)
    {
        return paid;
    }
}
