/*
 * Lets an implementing type expose a clone preview and passes incoming preview data to it,
 * dropping the data when no preview exists.
 */
package top.symebex.clone.client;

public interface ClonePreviewHost {
    ClonePreview symebex$clonePreview();

    default void symebex$receivePreview(int tab, String name,
                                         long request, byte[] bytes) {
        var preview = symebex$clonePreview();
        if (preview != null) preview.receive(tab, name, request, bytes);
    }
}
