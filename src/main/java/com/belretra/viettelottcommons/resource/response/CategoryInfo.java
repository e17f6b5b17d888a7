/*
 * Wraps a single Category, which the constructor sets to null and getCategory reads back.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Category;

public class CategoryInfo {

    public Category category;

    public CategoryInfo() {
        category = null;
    }

    public Category getCategory() {
        return category;
    }


}
