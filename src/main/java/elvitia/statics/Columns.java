package elvitia.statics;

/**
 * The persons and entities columns that fill each subject form's fields, in the fields' order
 * (subj_forms.order) for form parts 1, 3, 7 (persons) and 2/4, 8 (entities).
 */
public class Columns {
    public static String[] person_fp1 = {"surname", "given_name", "address", "city", "country", "phone", "occupation"};
    public static String[] person_main = {"surname", "given_name", "address", "city", "country"};
    public static String[] person_fp7 = {"surname", "given_name", "address", "country"};
    public static String[] entity_main = {"entity_name", "address", "city", "country"};
    public static String[] entity_fp8 = {"entity_name", "address", "country"};
}
