package ubisoft.mobile.mobileSDK.Iab;

/**
 * One in-app product as the billing bridges hand it to native code.
 */
public class Sku
{
    public enum SkuType
    {
        Consumable,
        Managed,
        Subscription
    }

    public String id;
    public String title;
    public String description;
    public String formattedPrice;
    public double price;
    public String currency;
    public SkuType type;
    public String purchaseToken;
    public String orderId;
    public String signature;
    public String completeReceipt;
}
