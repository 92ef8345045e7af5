package pl.dorvovio.matrix.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegExUtils {

    public static final String URL_REGEX = "(http://.*)|(https://.*)|(www\\..*.*)";

    public static String parseFacebookContentWithLinks(String content){

        StringBuilder sb = new StringBuilder();

        String[] contentTab =content.split(" ");

        for(String cont:contentTab){
            String encoded = TextUtils.htmlEncode(cont);
            // The match is on the raw word, but the escaped form goes into the link.
            if(Pattern.matches(RegExUtils.URL_REGEX, cont)){

                sb.append("<a href=\"").append(encoded).append("\">").append(encoded).append("</a>").append(" ");
            }else{
                sb.append(encoded).append(" ");
            }
        }

        // Each word, including the last, is followed by a space.
        return sb.toString();
    }
}
