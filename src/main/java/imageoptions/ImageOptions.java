package imageoptions;

/**
 * Options for loading an image.
 */
public class ImageOptions extends BaseOptions<ImageOptions> {
}
