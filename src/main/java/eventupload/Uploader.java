/*
 * Runs an upload and reports its outcome through a callback: onSuccess, or onError with the
 * exception.
 */
package eventupload;

public interface Uploader {

    void upload(Callback callback);

    interface Callback {
        void onSuccess();

        void onError(Exception e);
    }
}
