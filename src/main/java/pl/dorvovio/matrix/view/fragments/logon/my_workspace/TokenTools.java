/*
 * Reads single claims from a JWT string to get the signed-in user's profile values. Every getter
 * first calls getTokenWithoutSign to cut off the signature part. It then parses the remaining
 * header.payload with the jjwt parseClaimsJwt, which accepts only tokens without a signature, and
 * reads one claim by its key. Any parse error or missing claim is logged, and the getter returns
 * its default: an empty string, or "0" for gender.
 */
package pl.dorvovio.matrix.view.fragments.logon.my_workspace;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Header;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;

public class TokenTools {

    public static String getUserNameFromToken(String token){
        // Cutting the signature first is what lets parseClaimsJwt accept a signed token; passed
        // whole, the parse would throw and the method would return an empty string.
        String tokenWithoutSigned = getTokenWithoutSign(token);
        String userName = "";
        try {
        Jwt<Header,Claims> untrusted =
                Jwts.parser().parseClaimsJwt(tokenWithoutSigned);
        // A missing claim makes get return null, so toString throws and the catch leaves the empty
        // default in place.
        userName = untrusted.getBody().get("nameid").toString();
        }
        catch(Exception e){ Log_OC.e("Jwt_Exception: ",e.toString());}

        return userName;
    }
    public static String getFirstNameFromToken(String token){
        String tokenWithoutSigned = getTokenWithoutSign(token);
        String userFirstName = "";
        try {
            Jwt<Header,Claims> untrusted =
                    Jwts.parser().parseClaimsJwt(tokenWithoutSigned);
            userFirstName = untrusted.getBody().get("identity/claims/firstname").toString();
        }
        catch(Exception e){ Log_OC.e("Jwt_Exception: ",e.toString());}
        return userFirstName;
    }
    public static String getSurnameFromToken(String token){
        String tokenWithoutSigned = getTokenWithoutSign(token);
        String userSurname ="";
        try {
            Jwt<Header,Claims> untrusted =
                    Jwts.parser().parseClaimsJwt(tokenWithoutSigned);
            userSurname = untrusted.getBody().get("identity/claims/lastname").toString();
        }
        catch(Exception e){ Log_OC.e("Jwt_Exception: ",e.toString());}
        return userSurname;
    }
    public static String getCountryFromToken(String token){
        String tokenWithoutSigned = getTokenWithoutSign(token);
        String country = "";
        try {
            Jwt<Header,Claims> untrusted =
                    Jwts.parser().parseClaimsJwt(tokenWithoutSigned);
            country = untrusted.getBody().get("Accept-Language").toString();
        }
        catch(Exception e){Log_OC.e("Jwt_Exception: ",e.toString());}
        return country;
    }
    public static String getEmailFromToken(String token){
        String tokenWithoutSigned = getTokenWithoutSign(token);
        String email = "";
        try {
            Jwt<Header,Claims> untrusted =
                    Jwts.parser().parseClaimsJwt(tokenWithoutSigned);
            email = untrusted.getBody().get("email").toString();
        }
        catch(Exception e){Log_OC.e("Jwt_Exception: ",e.toString());}
        return email;
    }

    public static String getGenderFromToken(String token){
        String tokenWithoutSigned = getTokenWithoutSign(token);
        String gender = "0";
        try {
            Jwt<Header,Claims> untrusted =
                    Jwts.parser().parseClaimsJwt(tokenWithoutSigned);
            String salutation = untrusted.getBody().get("identity/claims/salutation").toString();
            // Maps the salutation claim to a code: "Mr" gives "1", "Msc" gives "2", and any other
            // value gives "0"; a missing claim also ends as "0" through the catch.
            gender = salutation.equals("Mr") ? "1": salutation.equals("Msc") ?"2":"0";
        }
        catch(Exception e){
            Log_OC.e("Jwt_Exception: ",e.toString());
        }
        return gender;
    }
    public static String getTokenWithoutSign(String token){
        // split drops trailing empty strings, so "h.p.s" gives three parts and becomes "h.p.",
        // while an already stripped "h.p." gives two parts and is returned unchanged; a null token
        // throws here, outside the callers' try blocks.
        String []tokenSplitted = token.split("\\.");
        if(tokenSplitted.length>2) return tokenSplitted[0]+"."+tokenSplitted[1]+".";
        return token;
    }
}
