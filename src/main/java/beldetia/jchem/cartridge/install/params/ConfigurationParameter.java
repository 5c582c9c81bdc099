/*
 * Holds one value the install tools ask for. It is built only through the static factories, which
 * set the name, texts, default and example, plus allowed values or the password flag where needed.
 * A caller stores the answer with setUserInput. getPromptMessage and getDescription then fill
 * "{name}" placeholders from the answers in a given list, so a later question can quote an earlier
 * answer. Answers to password parameters are never written into any text.
 */
package beldetia.jchem.cartridge.install.params;

import java.util.Arrays;
import java.util.List;

/**
 * A value that the install tools ask the user for: its name, description, prompt, default,
 * allowed values and the user's input. "{name}" in the description or the prompt stands for the
 * input given for the parameter of that name.
 */
public class ConfigurationParameter {

    private final String name;
    private final String description;
    private final String promptMessage;
    private final String defaultValue;
    private final String example;
    /**
     * Stays null unless the varargs factory set it; createPassword and the five-argument create
     * leave it null.
     */
    private List<String> allowedValues;
    private boolean password;
    private String userInput;

    private ConfigurationParameter(String name, String description, String promptMessage,
            String defaultValue, String example) {
        this.name = name;
        this.description = description;
        this.promptMessage = promptMessage;
        this.defaultValue = defaultValue;
        this.example = example;
    }

    public static ConfigurationParameter create(String name, String description,
            String promptMessage, String defaultValue, String example) {
        return new ConfigurationParameter(name, description, promptMessage, defaultValue, example);
    }

    public static ConfigurationParameter create(String name, String description,
            String promptMessage, String defaultValue, String example, String... allowedValues) {
        ConfigurationParameter p = create(name, description, promptMessage, defaultValue, example);
        // Arrays.asList returns a fixed-size list backed by the array, so adding to it throws.
        p.allowedValues = Arrays.asList(allowedValues);
        return p;
    }

    /** A question answered with y or n. */
    public static ConfigurationParameter createYesNo(String message, boolean def) {
        // The message is the name, description and prompt at once. For example,
        // createYesNo("Drop?", false) gives default "n" and allowed values "y" and "n".
        return create(message, message, message, def ? "y" : "n", null, "y", "n");
    }

    /** A password: asked for without echo, never proposed. */
    public static ConfigurationParameter createPassword(String name, String description,
            String promptMessage) {
        ConfigurationParameter p = create(name, description, promptMessage, null, null);
        // With no default, hasDefaultValue is false, and the flag keeps substitute from writing
        // the answer into other parameters' texts.
        p.password = true;
        return p;
    }

    public String getName() {
        return name;
    }

    public String getPromptMessage(List<ConfigurationParameter> inputs) {
        return substitute(promptMessage, inputs);
    }

    public String getDescription(List<ConfigurationParameter> inputs) {
        String d = substitute(description, inputs);
        // The example is appended after substitution and is not substituted itself. For example,
        // "Owner" with example "JCHEM" gives "Owner (for example: JCHEM)".
        return example == null ? d : d + " (for example: " + example + ")";
    }

    public List<String> getAllowedValues() {
        return allowedValues;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    public boolean isPassword() {
        return password;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    /**
     * Only null counts as unanswered, so an empty string is an answer and substitute uses it.
     */
    public boolean hasUserInput() {
        return userInput != null;
    }

    /**
     * A null text or a null list returns the text unchanged. Placeholders of unanswered parameters
     * stay in the text as they are.
     */
    private static String substitute(String text, List<ConfigurationParameter> inputs) {
        if (text == null || inputs == null) {
            return text;
        }
        for (ConfigurationParameter p : inputs) {
            if (p.hasUserInput() && !p.isPassword()) {
                // Replaces every occurrence, in list order. For example, with jcc.owner answered
                // "JCHEM", "roles in {jcc.owner}" becomes "roles in JCHEM".
                text = text.replace("{" + p.getName() + "}", p.getUserInput());
            }
        }
        return text;
    }
}
