/*
 * Turns the sign server's parameters JSON into an object with an array of CA policies and an array
 * of processing templates. Callers get a Builder from builder(), call parse with the top-level
 * object, then call build, which hands the builder's arrays over to a new instance. parse builds
 * one CaPolicies per entry of "caPolicies", and each CaPolicies reads its own subject name
 * components, EKU template map and template descriptions. Parse failures are logged under TAG and
 * not thrown, so a result can be partly filled, with some arrays left null.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DSSSignServerParams {

    /**
     * Log tag shared by the outer class and the nested classes, so every parse error here is
     * logged under the same tag.
     */
    private static final String TAG = "DSSSignServerParams";
    /**
     * Stays null when parse failed before the policies were set. The getter returns this array
     * itself, so callers share it with this object.
     */
    private CaPolicies[] caPolicies;
    private ProcessingTemplateInfo[] processingTemplates;

    /**
     * Protected, so instances come from within the package or a subclass, through
     * builder().parse(jso) followed by build().
     */
    protected static Builder builder() {
        return new Builder();
    }

    public CaPolicies[] getCaPolicies() {
        return caPolicies;
    }

    public ProcessingTemplateInfo[] getProcessingTemplates() {
        return processingTemplates;
    }

    /**
     * One rule from a CA policy's "namePolicy" array, describing a single component of the
     * certificate subject name.
     */
    public static class SubjectNameComponent {
        private boolean isRequired;
        private int order;
        private String oid;
        private String name;
        private String value;
        private String stringIdentifier;

        SubjectNameComponent() {
        }

        public String getName() {
            return name;
        }

        public String getOid() {
            return oid;
        }

        public int getOrder() {
            return order;
        }

        public String getStringIdentifier() {
            return stringIdentifier;
        }

        public String getValue() {
            return value;
        }

        public boolean isRequired() {
            return isRequired;
        }

        void setName(String name) {
            this.name = name;
        }

        void setOid(String oid) {
            this.oid = oid;
        }

        void setOrder(int order) {
            this.order = order;
        }

        void setRequired(boolean required) {
            isRequired = required;
        }

        void setStringIdentifier(String stringIdentifier) {
            this.stringIdentifier = stringIdentifier;
        }

        void setValue(String value) {
            this.value = value;
        }

        /**
         * Each field is read by its key through the Utilities helpers, one setter per key, so a
         * missing key affects only its own field.
         */
        SubjectNameComponent(JSONObject jso) {
            setRequired(Utilities.getBoolOrFalse(jso, "isRequired"));
            setOrder(Utilities.getIntOrZero(jso, "order"));
            setOid(Utilities.getStringOrNull(jso, "oid"));
            setName(Utilities.getStringOrNull(jso, "name"));
            setValue(Utilities.getStringOrNull(jso, "value"));
            setStringIdentifier(Utilities.getStringOrNull(jso, "stringIdentifier"));
        }

    }

    /**
     * Keeps the parsed arrays until build. A build before parse, or after a failed parse, yields
     * an instance whose getters return null.
     */
    protected static final class Builder {
        private CaPolicies[] caPolicies;
        private ProcessingTemplateInfo[] processingTemplates;

        Builder() {
        }

        /**
         * Passes the builder's array references along without copying them, so a second build from
         * the same builder shares those arrays.
         */
        protected DSSSignServerParams build() {
            DSSSignServerParams dssSignServerParams = new DSSSignServerParams();
            dssSignServerParams.processingTemplates = this.processingTemplates;
            dssSignServerParams.caPolicies = this.caPolicies;
            return dssSignServerParams;
        }

        public void caPolicies(CaPolicies[] caPolicies) {
            this.caPolicies = caPolicies;
        }

        /**
         * Both top-level keys are read with getJSONArray, which throws when a key is missing or is
         * not an array. Policies are stored before templates are read, so {"caPolicies":[{...}]}
         * with no "processingTemplates" key leaves one policy and null templates. If any policy
         * entry is not an object, the exception skips caPolicies(...), and both arrays stay null.
         */
        protected void parse(JSONObject jso) {
            try {
                JSONArray caPoliciesArr = jso.getJSONArray("caPolicies");
                CaPolicies[] caPolicies = new CaPolicies[caPoliciesArr.length()];
                for (int i = 0; i < caPoliciesArr.length(); i++) {
                    caPolicies[i] = new CaPolicies(caPoliciesArr.getJSONObject(i));
                }
                caPolicies(caPolicies);

                JSONArray processingTemplatesArr = jso.getJSONArray("processingTemplates");
                ProcessingTemplateInfo[] infos = new ProcessingTemplateInfo[processingTemplatesArr.length()];
                for (int template = 0; template < processingTemplatesArr.length(); template++) {
                    infos[template] = new ProcessingTemplateInfo(processingTemplatesArr.getJSONObject(template));
                }
                // The method name is spelled as declared below.
                proccessingTemplates(infos);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "Cannot parse JSON with DSSSignServerParams", e);
            }
        }

        public void proccessingTemplates(ProcessingTemplateInfo[] processingTemplates) {
            this.processingTemplates = processingTemplates;
        }
    }

    /**
     * Filled directly by the CaPolicies constructor through its private fields. Entries of
     * "templates" that lack a name, a descriptionUri or a template list are dropped.
     */
    public static class TemplateInfo {
        private String name;
        private String descriptionUri;
        private String[] templates;

        public String getDescriptionUri() {
            return descriptionUri;
        }

        public String getName() {
            return name;
        }

        public String[] getTemplates() {
            return templates;
        }

    }

    /**
     * One CA policy entry: scalar flags, the CA type, the subject name rules, templates keyed by
     * EKU, and template descriptions.
     */
    public static class CaPolicies {
        private int id;
        private String name;
        private boolean active;
        private boolean snChangesEnable;
        private boolean allowUserMode;
        private CAType caType;
        private SubjectNameComponent[] namePolicy;
        private TemplateInfo[] templateInfos;
        /**
         * Created lazily by getEkuTemplates; maps each key of the JSON "ekuTemplates" object to
         * that key's array of strings.
         */
        private HashMap<String, String[]> ekuTemplates;

        public enum CAType {
            ZalteVioCA15Enroll,
            ZalteVioCA20Enroll,
            DSSOutOfBandEnroll
        }

        CaPolicies() {

        }

        /**
         * Never returns null. The map returned is the live field, so a caller's changes show up in
         * the policy. The constructor also fills the map through this getter, so the map is
         * created on the first key.
         */
        public HashMap<String, String[]> getEkuTemplates() {
            if (ekuTemplates == null)
                ekuTemplates = new HashMap<String, String[]>();
            return ekuTemplates;
        }

        public CAType getCaType() {
            return caType;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public SubjectNameComponent[] getNamePolicy() {
            return namePolicy;
        }

        /**
         * A policy whose JSON had no "templates", or whose parsing stopped earlier, gets an empty
         * array, which is then stored and reused.
         */
        public TemplateInfo[] getTemplateInfos() {
            if (templateInfos == null) {
                templateInfos = new TemplateInfo[0];
            }
            return templateInfos;
        }

        public boolean isActive() {
            return active;
        }

        public boolean isAllowUserMode() {
            return allowUserMode;
        }

        public boolean isSnChangesEnable() {
            return snChangesEnable;
        }

        void setActive(boolean active) {
            this.active = active;
        }

        void setAllowUserMode(boolean allowUserMode) {
            this.allowUserMode = allowUserMode;
        }

        /**
         * caType is reset to null first, so a failed lookup leaves null and no older value. For
         * "ZalteVioCA20Enroll" the result is that constant. For an unknown name, valueOf throws
         * IllegalArgumentException, and for null it throws NullPointerException; both are caught
         * and logged.
         */
        void setCaType(String caType) {
            this.caType = null;
            try {
                this.caType = CAType.valueOf(caType);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "Unknown CA type", e);
            }
        }

        void setEkuTemplates(HashMap<String, String[]> ekuTemplates) {
            this.ekuTemplates = ekuTemplates;
        }

        void setId(int id) {
            this.id = id;
        }

        void setName(String name) {
            this.name = name;
        }

        void setNamePolicy(SubjectNameComponent[] namePolicy) {
            this.namePolicy = namePolicy;
        }

        void setSnChangesEnable(boolean snChangesEnable) {
            this.snChangesEnable = snChangesEnable;
        }

        /**
         * The scalar fields are set outside the try, so they survive a later failure. "namePolicy"
         * is required: if it is missing, getJSONArray throws, and the EKU map and templates are
         * never read.
         */
        CaPolicies(JSONObject jso) {
            setId(Utilities.getIntOrZero(jso, "id"));
            setName(Utilities.getStringOrNull(jso, "name"));
            setActive(Utilities.getBoolOrFalse(jso, "active"));
            setSnChangesEnable(Utilities.getBoolOrFalse(jso, "snChangesEnable"));
            setAllowUserMode(Utilities.getBoolOrFalse(jso, "allowUserMode"));
            setCaType(Utilities.getStringOrNull(jso, "caType"));
            try {
                JSONArray namePolicyArr = jso.getJSONArray("namePolicy");
                SubjectNameComponent[] namePolicy = new SubjectNameComponent[namePolicyArr.length()];
                for (int i = 0; i < namePolicyArr.length(); i++) {
                    namePolicy[i] = new SubjectNameComponent(namePolicyArr.getJSONObject(i));
                }
                setNamePolicy(namePolicy);

                // A key that is missing or explicitly JSON null is skipped, leaving the map
                // uncreated until someone calls the getter.
                if (jso.has("ekuTemplates") && !jso.isNull("ekuTemplates")) {
                    JSONObject ekuTemplatesJso = jso.getJSONObject("ekuTemplates");
                    Iterator<String> ekuKeys = ekuTemplatesJso.keys();
                    while (ekuKeys.hasNext()) {
                        String key = ekuKeys.next();
                        // Every value must be an array. A non-array value throws and stops the
                        // remaining keys and the templates, but the keys already stored stay in
                        // the map.
                        JSONArray arr = ekuTemplatesJso.getJSONArray(key);
                        String[] templates = new String[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            templates[i] = arr.getString(i);
                        }
                        getEkuTemplates().put(key, templates);
                    }
                }

                // Handled like the EKU map: an absent or null "templates" key leaves templateInfos
                // null here, which the getter later turns into an empty array.
                if (jso.has("templates") && !jso.isNull("templates")) {
                    JSONArray templatesArray = jso.getJSONArray("templates");
                    ArrayList<TemplateInfo> templatesList = new ArrayList<TemplateInfo>();
                    for (int i = 0; i < templatesArray.length(); i++) {
                        JSONObject templateJSON = templatesArray.getJSONObject(i);
                        TemplateInfo templateInfo = new TemplateInfo();
                        if (templateJSON.has("name") && !templateJSON.isNull("name")) {
                            templateInfo.name = templateJSON.getString("name");
                        }
                        if (templateJSON.has("descriptionUri") && !templateJSON.isNull("descriptionUri")) {
                            templateInfo.descriptionUri = templateJSON.getString("descriptionUri");
                        }
                        // An empty JSON array here still gives a non-null, zero-length array, so
                        // the template counts as fully described.
                        if (templateJSON.has("templates") && !templateJSON.isNull("templates")) {
                            ArrayList<String> templatesArr = new ArrayList<String>();
                            JSONArray templatesJSONArray = templateJSON.getJSONArray("templates");
                            for (int ii = 0; ii < templatesJSONArray.length(); ii++) {
                                templatesArr.add(templatesJSONArray.getString(ii));
                            }
                            // The target is sized exactly, so toArray fills it in place and its
                            // return value is not needed.
                            templateInfo.templates = new String[templatesArr.size()];
                            templatesArr.toArray(templateInfo.templates);
                        }
                        // only fully described templates are kept
                        if (templateInfo.name != null && templateInfo.descriptionUri != null && templateInfo.templates != null) {
                            templatesList.add(templateInfo);
                        }
                    }
                    // Only the kept entries are counted. For three JSON entries, one lacking
                    // "descriptionUri", the result has length 2.
                    templateInfos = new TemplateInfo[templatesList.size()];
                    templatesList.toArray(templateInfos);
                }

            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "Cannot parse JSON with CaPolicies", e);
            }
        }
    }

    /**
     * One processing template offered by the server, given as a numeric id and its description
     * text.
     */
    public static class ProcessingTemplateInfo {
        private int id;
        private String description;

        ProcessingTemplateInfo() {

        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        protected void setDescription(String description) {
            this.description = description;
        }

        protected void setId(int id) {
            this.id = id;
        }

        /**
         * Reads "id" and "description" from the entry through the Utilities helpers; this
         * constructor has no try, so its failures reach Builder.parse.
         */
        ProcessingTemplateInfo(JSONObject jso) {
            setId(Utilities.getIntOrZero(jso, "id"));
            setDescription(Utilities.getStringOrNull(jso, "description"));
        }
    }

}
