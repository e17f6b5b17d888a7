/*
 * Singleton that queues category requests through ApiClient.enqueue. The callback gets success, an
 * API error or a failure, and a null callback drops the result. Each request reads the active
 * token at the moment it is sent.
 */
package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.serviceMethod.acms.category.CategoryMethod;

import app.constants.CacheCleaner;
import app.core.common.AppConfig;

/**
 * Singleton that requests a category (CategoryInfo) and the pages of its sub-categories
 * (CategoryListRes).
 */
public class CategoryLoader {

    public static CategoryLoader instance = new CategoryLoader();

    public static CategoryLoader getInstance() {
        return instance;
    }

    /**
     * Builds the service from whatever client CacheCleaner returns when each request is made,
     * rather than holding one.
     */
    private CategoryMethod service() {
        return CacheCleaner.getRetrofitClient().createService(CategoryMethod.class);
    }

    public void loadCategoryInfo(String categoryId, WindmillCallback callback) {
        ApiClient.enqueue(service().getCategory(categoryId, AuthManager.getActiveToken()), callback);
    }

    /**
     * offset and limit choose the page of sub-categories; they are passed to the server unchanged.
     */
    public void loadCategoryList(String categoryId, int offset, int limit, WindmillCallback callback) {
        ApiClient.enqueue(service().getCategories(categoryId, AuthManager.getActiveToken(), offset, limit), callback);
    }

    /**
     * A page of AppConfig.PAGE_SIZE sub-categories.
     */
    public void loadCategoryList(String categoryId, int offset, WindmillCallback callback) {
        // With offset 0 this asks for the first AppConfig.PAGE_SIZE entries.
        loadCategoryList(categoryId, offset, AppConfig.PAGE_SIZE, callback);
    }
}
