/*
 * Holds one failure's details, an ApiError plus a message, a code string and an integer status,
 * with no logic beyond getters and setters. A new instance has null references and status 0 until
 * the setters fill it.
 */
package app.model;

import com.belretra.viettelottcommons.resource.ApiError;

public class ErrorResult {
	public ApiError error = null;
    public String message = null;
    public String code = null;
    public int status = 0;

    public ErrorResult() {

    }

    public ApiError getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public void setError(ApiError error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
