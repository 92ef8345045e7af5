// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the image folder (SPS/Images/) from which PictureDownloader loads the logo, user photos and icons.
package stubs.servers.servicestore;

final class ImageMethods {

    static final String FOLDER = "/SPS/Images/";

    private ImageMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addFolder(FOLDER, new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return image(call);
            }
        }, "GET");
    }

    /**
     * The file of the model's image folder at the path below SPS/Images/ (repeated slashes and case do not
     * matter, so SPS/Images//FileMenu/fmLogo.png is the logo), with its content type; 404 when there is none,
     * e.g. SPS/Images/null for a user without a photo.
     */
    static ServiceReply image(ServiceCall call) {
        ServiceStoreModel.Image image = call.getModel().getImage(call.getFolderPath());
        if (image == null) {
            return ServiceReply.error(404, "FileNotFoundException", "No image " + call.getFolderPath());
        }
        return new ServiceReply(200, image.getContentType(), image.getBytes());
    }
}
