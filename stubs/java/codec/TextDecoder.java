package codec;

/**
 * Stand-in for the decoder that the app's build had and this project lacks: it decodes nothing and
 * hands the text back, so the string resource abc is the server's address as it stands.
 */
public class TextDecoder {
    public static String decode(String text) {
        return text;
    }
}
