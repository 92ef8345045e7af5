// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the custom order form page that the app shows in a WebView (ServiceCatalogProductCustomFormFragment).
package stubs.servers.servicestore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SPS/CustomForm?ServiceID=&ObjectTypeID=&OrderReciptientId=[&ObjectId=]: without a body, the form of that type as an
 * HTML page (one field per name in the type's Fields, filled from the form ObjectId when given); with a form-encoded
 * body (the page's form, posted by its save functions mx.EmbeddedView.save and SPS.DialogContentContainer.Event.Apply)
 * the filled form is kept (as a new FORM_TABLE row, or in the ObjectId form) and the answer is a page whose body is
 * "&lt;guid&gt;id&lt;/guid&gt;", which the app reads as the form's id. A required field left empty gives the page again
 * with the message that its getErrorMessage() returns (otherwise it returns undefined).
 */
final class CustomFormPage {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CustomFormPage() {
    }

    static ServiceReply answer(ServiceCall call) throws UnsupportedEncodingException {
        ServiceStoreModel model = call.getModel();
        Fragment service = CatalogMethods.usableService(call, call.getParameter("ServiceID"));
        Fragment formType = formType(service, call.getParameter("ObjectTypeID"));
        ServiceStoreUser recipient = CatalogMethods.userById(model, call.getParameter("OrderReciptientId"),
                call.getUser());
        Fragment form = call.getParameter("ObjectId") == null ? null
                : model.getFragment(ServiceStoreModel.FORM_TABLE, call.getParameter("ObjectId"));
        if (form != null && form.get("FormType") != formType) {
            throw new IllegalArgumentException("Not a form of type " + formType.get("Name") + ": " + form.getId());
        }

        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String field : ServiceStoreModel.names(formType.get("Fields"))) {
            values.put(field, form == null || form.get(field) == null ? "" : String.valueOf(form.get(field)));
        }
        if (call.getBody() == null || call.getBody().isEmpty()) {
            return page(formType, values, null);
        }
        for (String pair : call.getBody().split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            if (values.containsKey(name)) {
                values.put(name, URLDecoder.decode(equals < 0 ? "" : pair.substring(equals + 1), "UTF-8").trim());
            }
        }
        for (String required : ServiceStoreModel.names(formType.get("RequiredFields"))) {
            if (values.get(required) == null || values.get(required).isEmpty()) {
                return page(formType, values, "Please fill in " + required + ".");
            }
        }
        synchronized (model) {
            if (form == null) {
                form = model.addFragment(ServiceStoreModel.FORM_TABLE).set("FormType", formType)
                        .set("Service", service).set("Recipient", recipient.getFragment());
            }
            for (Map.Entry<String, String> value : values.entrySet()) {
                form.set(value.getKey(), value.getValue());
            }
        }
        return html("<html><body><guid>" + form.getId() + "</guid></body></html>");
    }

    /** The service's form type if its id is typeId; any other id is an IllegalArgumentException. */
    static Fragment formType(Fragment service, String typeId) {
        Fragment formType = (Fragment) service.get("CustomFormType");
        if (formType == null || typeId == null || !formType.getId().equalsIgnoreCase(typeId.trim())) {
            throw new IllegalArgumentException("The service has no custom form " + typeId);
        }
        return formType;
    }

    private static ServiceReply page(Fragment formType, Map<String, String> values, String error) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(formType.get("Name"))).append("</title><script>\n")
                .append("var errorMessage = ").append(error == null ? "undefined" : "\"" + escape(error) + "\"")
                .append(";\nfunction getErrorMessage() { return errorMessage; }\n")
                .append("function save() { document.forms[0].submit(); }\n")
                .append("var mx = {EmbeddedView: {save: save}};\n")
                .append("var SPS = {DialogContentContainer: {Event: {Apply: save}}};\n")
                .append("</script></head><body><form method=\"post\"><h3>").append(escape(formType.get("Name")))
                .append("</h3>");
        if (error != null) {
            html.append("<p class=\"error\">").append(escape(error)).append("</p>");
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            html.append("<p><label>").append(escape(value.getKey())).append("<br><input name=\"")
                    .append(escape(value.getKey())).append("\" value=\"").append(escape(value.getValue()))
                    .append("\"></label></p>");
        }
        return html(html.append("</form></body></html>").toString());
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static ServiceReply html(String html) {
        return new ServiceReply(200, "text/html; charset=utf-8", html.getBytes(UTF8));
    }
}
