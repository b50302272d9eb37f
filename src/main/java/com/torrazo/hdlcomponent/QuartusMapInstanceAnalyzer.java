/*
 * Builds the quartus_map command that generates an HDL interface description for one instance,
 * named "inst", of a chosen entity with given parameter values, and names the XML file expected in
 * the temp directory. Parameters are kept in the order they were added and encoded into a single
 * --set argument. Every argument after the executable is backslash-escaped and wrapped in double
 * quotes when quartus_map is a shell script wrapper or the OS is win32. Whether it is a wrapper is
 * decided from the first bytes of the executable file, and the answer is cached in static fields
 * for the last path checked.
 */
package com.torrazo.hdlcomponent;

import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs quartus_map to generate the HDL interface of an instance of a given entity
 * with the given parameter values.
 */
public class QuartusMapInstanceAnalyzer extends QuartusMapAnalyzer {
    /**
     * getOutputFile builds the XML name from this constant, and getCommand passes it as
     * HDL_INTERFACE_INSTANCE_NAME.
     */
    private static final String INSTANCE_NAME = "inst";
    private String entityName;
    /**
     * Keeps the order of addParameterValue calls. A repeated name appears twice here, while the
     * maps hold only its last value and type, so it is emitted twice with that last value.
     */
    private List<String> parameterNames = new ArrayList<String>();
    private HashMap<String, String> parameterValuesByName = new HashMap<String, String>();
    private HashMap<String, ParameterType> parameterTypesByName = new HashMap<String, ParameterType>();

    /**
     * Each type is written as its single character directly in front of the quoted value in the
     * parameter string.
     */
    public enum ParameterType {
        STRING('S'),
        DECIMAL('D'),
        BINARY('B'),
        ENUM('E');
        private char representation;

        private ParameterType(char representation) {
            this.representation = representation;
        }

        public char getRepresentation() {
            return representation;
        }
    }

    /**
     * The last path inspected and its result. Both are static, so the cache is shared by all
     * instances.
     */
    private static String quartusMapPath = null;
    private static boolean quartusMapIsShellWrapper = false;

    private static boolean isShellWrapper(String pathToQuartusMap) {
        // Never a shell wrapper on Windows
        if ("win32".equals(Utilities.getShortOS())) {
            return false;
        }
        // the result for the last path checked is cached
        if (!AltString.equals(pathToQuartusMap, quartusMapPath)) {
            // Reads the first 100 bytes and looks for "/csh" or "/sh" anywhere in them, as in a
            // "#!/bin/sh" line. Either match marks the path as a wrapper.
            int nBytes = 100;
            String quartusMapHeader = AltFile.readFile(pathToQuartusMap, nBytes);
            boolean looksLikeShellScript = quartusMapHeader.contains("/csh");
            looksLikeShellScript |= quartusMapHeader.contains("/sh");
            quartusMapIsShellWrapper = looksLikeShellScript;
            quartusMapPath = pathToQuartusMap;
        }
        return quartusMapIsShellWrapper;
    }

    /** @see com.torrazo.hdlcomponent.QuartusMapFunction#getCommand(boolean) */
    @Override
    protected String[] getCommand(boolean withProject) {
        List<String> commandVector = new ArrayList<String>();
        String quartusMapCommand = getQuartusMapCommand();
        commandVector.add(quartusMapCommand);

        commandVector.add(getProjectName());

        // The analysed file is passed by its absolute path.
        commandVector.add("--generate_hdl_interface=" + getFileToAnalyze().getAbsolutePath());

        // In project mode the sources come from the project written by setupQuartusProject, so no
        // --source arguments are added.
        if (!withProject) {
            commandVector.addAll(getSupportFilesArguments("--source="));
        }

        // The temp directory path has a trailing slash; getOutputFile looks for the XML file in
        // that same directory.
        commandVector.add("--set=HDL_INTERFACE_OUTPUT_PATH=" + getTempDirectoryPath());
        commandVector.add("--set=HDL_INTERFACE_INSTANCE_NAME=" + INSTANCE_NAME);
        commandVector.add("--set=HDL_INTERFACE_INSTANCE_ENTITY=" + this.entityName);

        String instanceParameterString = getInstanceParametersString();
        // The result is null when no parameter has a non-empty value, so the argument is left out
        // entirely.
        if (AltString.aintBlank(instanceParameterString)) {
            commandVector.add(instanceParameterString);
        }
        // quote the arguments (not the command itself) for a shell wrapper or for Windows

        boolean needsCShellWrapperWorkaround = isShellWrapper(quartusMapCommand);
        boolean needsWindowsQuoting = "win32".equals(Utilities.getShortOS());
        List<String> fixedCommands = new ArrayList<String>();
        int ix = 0;
        for (String item : commandVector) {
            String fixedItem;
            // Element 0, the executable path, is never quoted, so the process launcher still finds
            // the program.
            if (ix == 0) {
                fixedItem = item;
            } else {
                fixedItem = prequote(item, needsCShellWrapperWorkaround, needsWindowsQuoting);
            }
            fixedCommands.add(fixedItem);
            ix++;
        }
        return fixedCommands.toArray(new String[fixedCommands.size()]);
    }

    /**
     * Adds a parameter value for the instance.
     * 
     * @param name of parameter
     * @param stringValue value of the parameter; empty values are not passed on
     * @param type of the value
     */
    public void addParameterValue(String name, String stringValue, ParameterType type) {
        this.parameterNames.add(name);
        this.parameterValuesByName.put(name, stringValue);
        this.parameterTypesByName.put(name, type);
    }

    /**
     * When quartus_map is a shell wrapper or runs on Windows, this inserts backslashes in front of
     * characters that need them and puts the argument in double quotes. In other cases, the unmodified
     * argument will be delivered.
     * @param arg that appears, e.g. filename
     * @param needsCShellQuoting if true, quote for a shell wrapper
     * @param needsWindowsQuoting if true, quote for Windows
     * @return modified argument
     */
    private static String prequote(String arg, boolean needsCShellQuoting, boolean needsWindowsQuoting) {
        // A null argument is returned unchanged.
        if (arg == null) {
            return null;
        }
        String result = "";
        int len = arg.length();
        for (int i = 0; i < len; i++) {
            char ch = arg.charAt(i);
            // Only the shell case escapes ';'. For example, with Windows quoting the argument a b
            // becomes a\ b, wrapped in double quotes.
            boolean isCShellQuoteworthy = ch == '\\' || ch == '\"' || ch == ';' || ch == '\'' || ch == ' ';
            boolean isWindowsQuoteworthy = ch == '\\' || ch == '\"' || ch == '\'' || ch == ' ';
            boolean doBackslash = (needsCShellQuoting && isCShellQuoteworthy)
                    || (needsWindowsQuoting && isWindowsQuoteworthy);
            if (doBackslash) {
                result = result + "\\";
            }
            result = result + ch;
        }
        // The surrounding quotes are added whenever either flag is set, even when no character
        // needed a backslash.
        if (needsWindowsQuoting || needsCShellQuoting) {
            result = '\"' + result + '\"';
        }
        return result;
    }

    /**
     * @return string of instance parameters in Quartus' format: "param_name=typechar"param_value";",
     * or null if there are none
     */
    private String getInstanceParametersString() {
        String key = "--set=HDL_INTERFACE_INSTANCE_PARAMETERS=";
        String result = "";
        for (String name : this.parameterNames) {
            String value = this.parameterValuesByName.get(name);
            // A parameter with a null or empty value is left out completely, including its name.
            if ((value == null) || (value.length() <= 0)) {
                continue; // skip empty values
            }
            char type = this.parameterTypesByName.get(name).getRepresentation();
            // For example, WIDTH with value 8 and type DECIMAL appends WIDTH=D"8"; and every entry
            // ends with ';'.
            result = result + name + '=' + type + '\"' + value + "\";";
        }
        if (result.length() == 0) {
            return null;
        }
        return key + result;

    }

    @Override
    protected File getOutputFile() {
        // For example, a top file named top.v gives top.v.inst.xml in the temp directory.
        return new File(getTempDirectory(), getFileToAnalyze().getName() + '.' + INSTANCE_NAME + ".xml");
    }

    /**
     * @return name of the entity that is instantiated
     */
    public String getEntityName() {
        return this.entityName;
    }

    /**
     * @param anEntityName name of the entity that is instantiated
     */
    public void setEntityName(String anEntityName) {
        this.entityName = anEntityName;
    }

} // end QuartusMapInstanceAnalyzer
