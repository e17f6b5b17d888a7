package app.support;

import com.belretra.viettelottcommons.GlobalInfo;

/**
 * The service codes a purchase is charged under: one for trial packages and one for paid ones.
 * PAYMENT_TYPES holds the app's own codes; current is what the platform setting
 * "ott.onme.package.sms" names, as "paid,trial" (a single code serves both), or the app's own
 * codes when the setting is missing or empty.
 */
public class PaymentType {

    public static final PaymentType PAYMENT_TYPES = new PaymentType(GlobalInfo.serviceCode, GlobalInfo.serviceCode);

    public static PaymentType current = PAYMENT_TYPES;

    private final String paid;
    private final String trial;

    public PaymentType(String paid, String trial) {
        this.paid = paid;
        this.trial = trial;
    }

    public String getPaid() {
        return paid;
    }

    public String getTrial() {
        return trial;
    }

    public static void parseSmsPackage(String value) {
        current = PAYMENT_TYPES;
        if (value == null) return;
        String[] parts = value.split(",");
        String paid = parts[0].trim();
        if (paid.length() == 0) return;
        String trial = parts.length > 1 && parts[1].trim().length() > 0 ? parts[1].trim() : paid;
        current = new PaymentType(paid, trial);
    }
}
