/*
 * Holds a dialog definition read from JSON: image, layout and button data plus per-language title
 * and content maps. Each localized getter takes the JVM default locale's language, folds "be",
 * "kk" and "uk" into "ru", and reads that key or else the "default" key from its map. Lombok's
 * @Data adds setters, equals, hashCode and toString, but skips getters already written here, so
 * getTitle and getTitleInText return the resolved string rather than the stored map.
 */
package ru.evvalin.archmage.model.dialog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArchmageDialog {

    private String image;
    private String layout;
    private String textimage;
    /**
     * Keyed by language code; each inner map is read for its "text" entry by getTitle and its
     * "font" entry by getTitleFont.
     */
    private HashMap<String, HashMap> title;
    /**
     * Unlike title and content, the values here are already the final strings, so the lookup needs
     * no inner map.
     */
    private HashMap<String, String> titleInText;
    private HashMap<String, HashMap> content;
    private List<HashMap> buttons;

    public String getImage() {
        return image;
    }

    public String getLayout() {
        return layout;
    }

    public String getTextimage() {
        return textimage;
    }

    public HashMap<String, HashMap> getContent() {
        return content;
    }

    public List<HashMap> getButtons() {
        return buttons;
    }

    /**
     * Looks up the default locale's language, reading "be", "kk" and "uk" as "ru". Any other
     * language missing from content falls back to the "default" entry, so content must hold
     * "default" or this throws NullPointerException.
     */
    public String getText() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (lang.equals("be") || lang.equals("kk") || lang.equals("uk")) {
            lang = "ru";
        }
        if (content.containsKey(lang)) {
            // The cast throws ClassCastException if the JSON held a non-string value under "text".
            return (String) content.get(lang).get("text");
        } else {
            return (String) content.get("default").get("text");
        }
    }

    public String getTextFont() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (lang.equals("be") || lang.equals("kk") || lang.equals("uk")) {
            lang = "ru";
        }
        if (content.containsKey(lang)) {
            return (String) content.get(lang).get("font");
        } else {
            return (String) content.get("default").get("font");
        }
    }

    public String getTitleFont() {
        // Same lookup as getText but against title: with locale kk_KZ the key becomes "ru"; with
        // de_DE, if title has no "de" key, the "default" entry's font is returned.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (lang.equals("be") || lang.equals("kk") || lang.equals("uk")) {
            lang = "ru";
        }
        if (title.containsKey(lang)) {
            return (String) title.get(lang).get("font");
        } else {
            return (String) title.get("default").get("font");
        }
    }

    public String getTitle() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (lang.equals("be") || lang.equals("kk") || lang.equals("uk")) {
            lang = "ru";
        }
        if (title.containsKey(lang)) {
            return (String) title.get(lang).get("text");
        } else {
            return (String) title.get("default").get("text");
        }
    }

    /**
     * Like every localized getter here, this throws NullPointerException when its map was never
     * set.
     */
    public String getTitleInText() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (lang.equals("be") || lang.equals("kk") || lang.equals("uk")) {
            lang = "ru";
        }
        if (titleInText.containsKey(lang)) {
            return titleInText.get(lang);
        } else {
            return titleInText.get("default");
        }
    }
}
