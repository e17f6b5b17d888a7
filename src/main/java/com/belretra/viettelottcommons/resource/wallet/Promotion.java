package com.belretra.viettelottcommons.resource.wallet;

import app.datetime.DateUtils2;

import com.belretra.viettelottcommons.resource.MultiLingualText;

import java.util.ArrayList;

/**
 * Name and description texts are lists of MultiLingualText. The license start and end are
 * "yyyy-MM-dd'T'HH:mm:ssZ" strings; items are the bonus tiers by top-up amount.
 */
public class Promotion {
    public String id;
    public ArrayList<MultiLingualText> name;
    public ArrayList<MultiLingualText> description;
    public ArrayList<MultiLingualText> full_description;
    public String license_start;
    public String license_end;
    public ArrayList<PromotionItem> items;

    /**
     * The tier whose amount range holds amount (an end of 0 is open), or null.
     */
    public PromotionItem findItem(int amount) {
        if (items != null) {
            for (PromotionItem item : items) {
                if (amount >= item.getStart_amount()
                        && (item.getEnd_amount() <= 0 || amount <= item.getEnd_amount())) {
                    return item;
                }
            }
        }
        return null;
    }

    public ArrayList<MultiLingualText> getDescription() {
        return description;
    }

    public ArrayList<MultiLingualText> getFull_description() {
        return full_description;
    }

    public String getId() {
        return id;
    }

    public ArrayList<MultiLingualText> getName() {
        return name;
    }

    /**
     * The first day as "dd/MM/yyyy".
     */
    public String getStartDate() {
        return DateUtils2.reformatDate(license_start, "yyyy-MM-dd'T'HH:mm:ssZ", "dd/MM/yyyy");
    }

    public String getEndDate() {
        return DateUtils2.reformatDate(license_end, "yyyy-MM-dd'T'HH:mm:ssZ", "dd/MM/yyyy");
    }
}
