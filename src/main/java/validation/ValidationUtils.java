package validation;

public class ValidationUtils {

    /** Returns value unless it is null or empty, else the replacement. */
    public static String replaceIfEmpty(String value, String replacement) {
        return value == null || value.isEmpty() ? replacement : value;
    }
}
