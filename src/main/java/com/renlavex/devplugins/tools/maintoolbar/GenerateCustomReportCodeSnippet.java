/*
 * Turns a saved custom report, picked from the system and user report lists, into Java source for
 * a buildCustomReport method and sends it to the client as a text file. run emits one addColumn
 * call per column and then one addTerm call per leaf term, recording each leaf's variable name in
 * termToVariable. getCompositeTerm then walks the term tree from the root and emits combineTerms
 * calls that refer to those names. All text accumulates in the shared sb field. The leaf pass must
 * run before the tree walk, because the walk looks up leaf names in termToVariable.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.report.ReportColumn;
import com.renlavex.api.report.ReportTerm;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates a Java Plugin code snippet that recreates the logic behind a report that is
 * built by the user interface.
 *
 * Uses RecordModel classes for type and field names if useRecordModel is true. Otherwise
 * uses string literals.
 */
public class GenerateCustomReportCodeSnippet extends DefaultButtonPlugin {
    /**
     * run overwrites this from a yes/no dialog before any text is generated. It decides whether
     * names appear as record-model constants or as quoted literals.
     */
    private boolean useRecordModel = true;
    public GenerateCustomReportCodeSnippet(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Generate Java Code for Custom Report";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    /**
     * termToVariable maps each leaf term to its generated variable name, and sb holds the
     * generated source; run fills both and getCompositeTerm reads both.
     */
    private Map<ReportTerm,String> termToVariable = new HashMap<>();
    private StringBuilder sb = new StringBuilder();
    @Override
    public PluginResult run() throws Throwable {
        CustomReportManager repMan = dataMgmtServer.getCustomReportManager(user);
        List<CustomReport> reportList = repMan.getSystemReportList(user);
        reportList.addAll(repMan.getReportList(user));
        List<CustomReport> selection = clientCallback.showListDialog("Select Report", reportList, false, user);
        // A null or empty selection ends the run before anything is appended; otherwise only the
        // first selected report is used.
        if(selection==null||selection.size()==0) {
            return new PluginResult(true);
        }
        CustomReport customReport = selection.get(0);
        useRecordModel = clientCallback.showYesNoDialog("Use Record Models", "Use Record Model constants?");
        sb.append("\tprivate CustomReport buildCustomReport(){\n");
        sb.append("\t\tCustomReport customReport = new CustomReport();\n");
        sb.append("\n\t\t//Select columns\n");
        int columnCount = 1;
        for(ReportColumn column : customReport.getColumnList()) {
            String dataTypeName = column.getDataTypeName();
            String dataFieldName = column.getDataFieldName();
            String header = column.getHeader();
            Integer sortBy = column.getSortBy();
            Integer sortOrder = column.getSortOrder();
            // The field line comes first because it still needs the raw type name. With record
            // models, type "Sample" and field "SampleId" become SampleModel.DATA_TYPE_NAME and
            // SampleModel.SAMPLE_ID; without them, they become the quoted literals "Sample" and
            // "SampleId".
            if(useRecordModel) {
                dataFieldName = dataTypeName+"Model."+getStaticFieldName(dataFieldName);
                dataTypeName = dataTypeName+"Model.DATA_TYPE_NAME";
            } else {
                dataTypeName = "\""+dataTypeName+"\"";
                dataFieldName = "\""+dataFieldName+"\"";
            }
            sb.append("\t\tReportColumn column"+columnCount+" = customReport.addColumn("+dataTypeName+", "+dataFieldName+");\n");
            // A header is written only when it is set and differs from the field's display name,
            // and sort settings only when they are non-null and non-zero, so default settings stay
            // out of the snippet.
            if(StringUtils.isNotBlank(header)&&!header.equals(column.getDataFieldDisplayName())) {
                sb.append("\t\tcolumn"+columnCount+".setHeader(\""+header+"\");\n");
            }
            if(sortBy!=null && sortBy!=0) {
                sb.append("\t\tcolumn"+columnCount+".setSortBy("+sortBy+");\n");
            }
            if(sortOrder!=null && sortOrder!=0) {
                sb.append("\t\tcolumn"+columnCount+".setSortOrder("+sortOrder+");\n");
            }
            columnCount++;
        }
        sb.append("\n\t\t//Set leaf terms\n");
        int termCount = 1;
        List<ReportTerm> termList = customReport.getTermList();
        for(ReportTerm reportTerm : termList) {
            //Skip non-leaf terms
            if(reportTerm.getOperator() == 4||reportTerm.getOperator() == 5) {
                continue;
            }
            String dataTypeName = reportTerm.getDataTypeName();
            String dataFieldName = reportTerm.getDataFieldName();
            // Codes 4 and 5 are AND and OR in operatorMap, so only leaf terms reach this point.
            // Each operator is emitted as the name of its ReportTerm constant rather than its
            // number.
            String operator = operatorMap.get(reportTerm.getOperator());
            String value = reportTerm.getValue();
            // The map entry and thisVarName both use termCount before its increment, so the first
            // leaf term is reportTerm1 in both places.
            termToVariable.put(reportTerm, "reportTerm"+termCount);
            if(useRecordModel) {
                dataFieldName = dataTypeName+"Model."+getStaticFieldName(dataFieldName);
                dataTypeName = dataTypeName+"Model.DATA_TYPE_NAME";
            } else {
                dataTypeName = "\""+dataTypeName+"\"";
                dataFieldName = "\""+dataFieldName+"\"";
            }
            String thisVarName = "reportTerm"+termCount++;
            sb.append("\t\tReportTerm "+thisVarName+" = customReport.addTerm("+dataTypeName+", "+dataFieldName+", "+operator+", \""+value+"\");\n");
            if(reportTerm.isNegated()) {
                sb.append("\t\t"+thisVarName+".setNegated(true);\n");
            }
        }
        sb.append("\n\t\t//Build term tree\n");
        // The name returned for the root is not used; only the lines appended to sb matter, and a
        // root that is itself a leaf appends nothing.
        getCompositeTerm(customReport.getRootTerm());
        sb.append("\t\treturn customReport;\n");
        sb.append("\t}");
        // getBytes uses the platform default charset, and a report named "Samples" is saved as
        // SamplesJavaSnippet.txt.
        clientCallback.writeBytes(sb.toString().getBytes(), customReport.getReportName()+"JavaSnippet.txt");
        return new PluginResult(true);
    }

    private int compositeCount = 1;
    /**
     * Walks the tree in post-order, emitting both subtrees before the combineTerms line that uses
     * them so every variable is declared before use, and returns the name for the given term. A
     * node with a left child counts as composite. For (A AND B) OR C with leaves reportTerm1 to
     * reportTerm3, it emits compositeTerm1 combining reportTerm1 AND reportTerm2, then
     * compositeTerm2 combining compositeTerm1 OR reportTerm3.
     */
    private String getCompositeTerm(ReportTerm reportTerm) {
        ReportTerm leftChild = reportTerm.getLeftChild();
        if(leftChild!=null) {//Composite term
            String leftChildVarName = getCompositeTerm(leftChild);
            String rightChildVarName = getCompositeTerm(reportTerm.getRightChild());
            String operator = operatorMap.get(reportTerm.getOperator());
            String thisVarName = "compositeTerm"+compositeCount++;
            sb.append("\t\tReportTerm "+thisVarName+" = customReport.combineTerms("+leftChildVarName+", "+operator+", "+rightChildVarName+");\n");
            if(reportTerm.isNegated()) {
                sb.append("\t\t"+thisVarName+".setNegated(true);\n");
            }
            return thisVarName;
        } else {//Child term
            return termToVariable.get(reportTerm);
        }
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    /**
     * Maps each stored integer operator code to the ReportTerm constant name written into the
     * generated code. A code missing from the map becomes the text null in the output.
     */
    private static Map<Integer,String> operatorMap = new HashMap<>();
    static {
        operatorMap.put(4, "ReportTerm.AND_OPERATOR");
        operatorMap.put(2, "ReportTerm.EQUAL_TO_OPERATOR");
        operatorMap.put(0, "ReportTerm.GREATER_THAN_OPERATOR");
        operatorMap.put(7, "ReportTerm.GREATER_THAN_OR_EQUAL_OPERATOR");
        operatorMap.put(1, "ReportTerm.LESS_THAN_OPERATOR");
        operatorMap.put(8, "ReportTerm.LESS_THAN_OR_EQUAL_OPERATOR");
        operatorMap.put(3, "ReportTerm.NOT_EQUAL_TO_OPERATOR");
        operatorMap.put(6, "ReportTerm.NOT_OPERATOR");
        operatorMap.put(5, "ReportTerm.OR_OPERATOR");
    }

    /**
     * Upper-cases a camel-case field name and inserts an underscore where the character class
     * changes, except before lower-case letters. Capitals are state 0, digits state 1, and
     * everything else state 2; the length check keeps a leading underscore off. For "sampleId2",
     * 'I' moves from state 2 to 0 and '2' moves from 2 to 1, giving SAMPLE_ID_2, while a run of
     * capitals such as "ABC" stays unbroken.
     */
    private String getStaticFieldName(String dataFieldName) {
        StringBuilder retString = new StringBuilder();
        int oldState = 0;
        for(char c : dataFieldName.toCharArray()) {
            boolean isNumeric = c >= '0' && c<= '9';
            boolean isUpperCase = c >= 'A' && c<= 'Z';
            boolean isLowerCase = c >= 'a' && c<= 'z';
            int newState = -1;
            if(isUpperCase) {
                newState = 0;
            } else if (isNumeric) {
                newState = 1;
            } else {
                newState = 2;
            }
            //Add underscore to denote word boundary
            if(newState!=oldState&&retString.length()>0&&!isLowerCase) {
                retString.append("_");
            }
            retString.append(Character.toUpperCase(c));
            oldState = newState;
        }
        return retString.toString();
    }
}
