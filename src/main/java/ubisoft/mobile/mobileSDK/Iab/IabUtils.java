package ubisoft.mobile.mobileSDK.Iab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IabUtils
{
    static final Pattern pricePattern = Pattern.compile("([0-9]*[\\.,]?[0-9]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    public static String findCurrency(final String p_price)
    {
        // Currency is considered as all other character than number and point
        return p_price.replaceAll("[0-9,. ]", "").trim();
    }

    public static double findPrice(final String p_price)
    {
        // first we remove space, then we remove all dot that are not use in float suffix (like in 4.0 )
        final String stripPrice = p_price.replaceAll("\\s", "").replaceAll("[^0-9]+\\.", "");

        // Then we check if price are defined and we return double NaN if we didn't find them
        final Matcher matcher = pricePattern.matcher(stripPrice);
        return matcher.find() ? Double.parseDouble( matcher.group().replaceAll(",", ".")) : Double.NaN;
    }
}
