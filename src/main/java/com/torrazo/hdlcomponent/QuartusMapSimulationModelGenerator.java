/*
 * Produces a Verilog (.vo) or VHDL (.vho) simulation model by running quartus_map with --simgen on
 * copies of the input files. generateSimulationModel() copies the top file and support files into
 * the temp directory and points the inherited file settings at those copies. It then runs
 * quartus_map, restores the original settings, copies the expected output file to the output
 * directory and cleans the temp directory. The top level name doubles as the project name, and the
 * device family is passed only when it is set and not in the excluded list. The method is
 * synchronized per instance, while the base class also runs quartus_map commands one at a time
 * across all instances.
 */
package com.torrazo.hdlcomponent;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Generates a simulation model for the supplied HDL file
 */
public class QuartusMapSimulationModelGenerator extends QuartusMapFunction {

    /** Families that are not passed to quartus_map with --family */
    public static List<EDeviceFamily> FAMILES_QUARTUS_MAP_DOESNT_KNOW = Arrays.asList(EDeviceFamily.HARDCOPY,
            EDeviceFamily.APEX20KE, EDeviceFamily.APEX20KC, EDeviceFamily.APEXII, EDeviceFamily.ACEX1K,
            EDeviceFamily.FLEX10KE, EDeviceFamily.UNKNOWN, EDeviceFamily.STRATIXIIGXLITE,
            EDeviceFamily.MAXII, EDeviceFamily.MAXV, EDeviceFamily.STRATIXGX, EDeviceFamily.NONE);

    /**
     * Must be set before generateSimulationModel reaches the copy step, which calls
     * getAbsolutePath on it.
     */
    private File outputDirectory;

    private boolean isVHDL = false;

    private boolean isObfuscated = false;

    private boolean hasTulip = false;

    /**
     * Returned by getProjectName, so it becomes the Tcl project name and the TOP_LEVEL_ENTITY in
     * the setup script, and it is the first argument in project mode.
     */
    private String topLevelName;

    /**
     * Null means no --family argument is added.
     */
    private EDeviceFamily family;

    /**
     * When true, getSimgenParameters appends AUTO_RAM_RECOGNITION=OFF.
     */
    private boolean autoRamRecognitionOff = false;

    /** @param anOutputDirectory destination for the simulation model */
    public final void setOutputDirectory(File anOutputDirectory) {
        this.outputDirectory = anOutputDirectory;
    }

    /** @return destination for simulation model product */
    protected final File getOutputDirectory() {
        return this.outputDirectory;
    }

    /**
     * 
     * Provides the command array to use for running quartus_map with the
     * simgen simulation-model generator.
     * 
     * @param whetherWithProject if true, the command runs within the created project
     * @return command and command arguments suitable for a Process Builder or
     * anything else wishing to execute a command in a native OS shell
     */
    @Override
    protected String[] getCommand(boolean whetherWithProject) {
        ArrayList<String> pieces = new ArrayList<String>();
        pieces.add(getQuartusMapCommand());
        if (whetherWithProject) {
            pieces.add(getProjectName());
        } else {
            // In plain mode the top file is given positionally as a local-slash absolute path. The
            // --source list repeats it after the support files unless it is already one of them.
            pieces.add(AltFile.localSlash(AltFile.getAbsolutePath(getFileToAnalyze())));
            pieces.addAll(getSupportFilesArguments("--source="));
        }
        pieces.add("--simgen");
        // All simgen settings travel as one comma-separated argument.
        pieces.add(getSimgenParameters());
        if ((this.family != null) && !FAMILES_QUARTUS_MAP_DOESNT_KNOW.contains(this.family)) {
            // The family's display name is used with its spaces removed; for example, "Stratix V"
            // becomes --family=StratixV.
            String quartusFamilyName = DeviceFamily.getDeviceFamily(this.family).getDisplayName();
            quartusFamilyName = quartusFamilyName.replace(" ", "");
            pieces.add("--family=" + quartusFamilyName);
        }
        return pieces.toArray(new String[pieces.size()]);
    }

    /** @return the top level name */
    @Override
    protected String getProjectName() {
        return this.topLevelName;
    }

    /**
     * @return simgen parameters: CBX_HDL_LANGUAGE is "VHDL" or "VERILOG",
     * SIMGEN_OBFUSCATE is "ON" or "OFF", SIMGEN_MAX_TULIP_COUNT is "1" or "0",
     * SIMGEN_RAND_POWERUP_FFS is OFF, and optionally AUTO_RAM_RECOGNITION is OFF
     */
    private String getSimgenParameters() {
        String format = "--simgen_parameter=CBX_HDL_LANGUAGE=%s,SIMGEN_RAND_POWERUP_FFS=OFF,SIMGEN_OBFUSCATE=%s,SIMGEN_MAX_TULIP_COUNT=%s";
        if (this.autoRamRecognitionOff) {
            format = format + ",AUTO_RAM_RECOGNITION=OFF";
        }

        String language = (this.isVHDL ? "VHDL" : "VERILOG");
        String obfuscate = (this.isObfuscated ? "ON" : "OFF");
        String tulipCount = (this.hasTulip ? "1" : "0");
        return String.format(format, language, obfuscate, tulipCount);
    }

    /**
     * Copies the files to the temp directory, runs simgen there and copies the
     * resulting simulation model to the output directory.
     * 
     * @return whether succeeded
     */
    public synchronized boolean generateSimulationModel() {

        // This view stays bound to the original set, because setSupportFiles below replaces the
        // field with a new set instead of changing this one.
        Collection<File> originalSupportFiles = getSupportFiles();
        File originalFileToAnalyze = getFileToAnalyze();

        // switch over to copies of the files in the temp area; the originals are restored afterwards
        setFileToAnalyze(new File(getTempDirectory(), originalFileToAnalyze.getName()));

        // The directory is made on disk before anything is copied into it.
        File tempDir = getTempDirectory();
        String tempDirectoryPath = AltFile.ensureTrailingSlash(tempDir.getAbsolutePath());
        AltFile.ensureDirectory(tempDirectoryPath);

        // If the top file cannot be copied, the original file is restored, the method returns false
        // and quartus_map never runs.
        if (!AltFile.copyFile(originalFileToAnalyze.getAbsolutePath(), tempDirectoryPath)) {
            MessageUtils.errorF(getLogger(), null, EMessageID.GenerationRelated,
                    HDLStrings.SIMULATION_MODEL_CANT_COPY_FILE, originalFileToAnalyze.getAbsolutePath(),
                    tempDirectoryPath);
            setFileToAnalyze(originalFileToAnalyze);
            return false;
        }

        // The support set is emptied and then refilled with temp paths. A failed copy is logged,
        // but its temp path is still added, so quartus_map sees that name.
        setSupportFiles(Collections.<File> emptyList());
        for (final File supportFile : originalSupportFiles) {
            String filePath = goodSlashFile(supportFile);
            // use the copy in the temp directory, even if copying failed

            if (!AltFile.copyFile(filePath, tempDirectoryPath)) {
                MessageUtils.errorF(getLogger(), null, EMessageID.GenerationRelated,
                        HDLStrings.SIMULATION_MODEL_CANT_COPY_FILE, filePath, tempDirectoryPath);
            }
            // Copies are named by leaf name only, so two support files with the same name in
            // different directories map to one temp file.
            addSupportFile(new File(getTempDirectory(), AltFile.getName(filePath)));
        }

        // quartus_map runs on the temp copies, with the temp directory as its working directory.
        executeQuartusMap();

        // restore the original files
        setFileToAnalyze(originalFileToAnalyze);
        // Originals are restored before getOutputFile runs; its name comes from the top file's
        // leaf name, which is the same for the original and the copy.
        setSupportFiles(originalSupportFiles);

        // For example, top file alu.v with isVHDL false gives alu.vo in the temp directory.
        String outputFilePath = getOutputFile().getAbsolutePath();
        boolean ok = false;
        if (!AltFile.isExistingFile(outputFilePath)) {
            // The error lists whatever the temp directory does hold, or "unknown" if it cannot be
            // listed.
            String[] leaves = getTempDirectory().list();
            String leafList = (leaves == null) ? "unknown" : AltString.join(leaves, ", ");
            MessageUtils.errorF(getLogger(), null, EMessageID.GenerationRelated,
                    HDLStrings.SIMULATION_MODEL_NOT_CREATED, leafList);
        } else {
            String outputDirectoryPath = AltFile.ensureTrailingSlash(getOutputDirectory().getAbsolutePath());
            AltFile.ensureDirectory(outputDirectoryPath);

            if (!AltFile.copyFile(outputFilePath, outputDirectoryPath)) {
                MessageUtils.errorF(getLogger(), null, EMessageID.GenerationRelated,
                        HDLStrings.SIMULATION_MODEL_CANT_COPY_FILE, outputFilePath, outputDirectoryPath);
            } else {
                ok = true;
            }
        }
        // Runs both after a missing output and after the copy attempt, and always after
        // getOutputFile has been used, since that path points into the directory being removed.
        cleanTempDirectory();
        return ok;
    } // end generateSimulationModel{}

    /** @return simulation model file in the temp directory */
    public File getOutputFile() {
        String originalFileName = getFileToAnalyze().getName();
        String extensionlessName = AltFile.getBaseName(originalFileName);
        // The extension follows isVHDL, not the input file's type, so a Verilog input with isVHDL
        // true is expected to yield a .vho file.
        String outputFileName = extensionlessName + (this.isVHDL ? ".vho" : ".vo");

        return new File(getTempDirectory(), outputFileName);
    }

    /** @return whether SIMGEN_MAX_TULIP_COUNT is 1 rather than 0 */
    public boolean hasTulip() {
        return this.hasTulip;
    }

    /** @param hasTulip whether SIMGEN_MAX_TULIP_COUNT is 1 rather than 0 */
    public void setHasTulip(boolean hasTulip) {
        this.hasTulip = hasTulip;
    }

    /** @return if true, result file will have obfuscated HDL modeling */
    public boolean isObfuscated() {
        return this.isObfuscated;
    }

    /** @param isObfuscated if true, result file will have obfuscated HDL modeling */
    public void setObfuscated(boolean isObfuscated) {
        this.isObfuscated = isObfuscated;
    }

    /** @return whether to create a VHDL format simulation model */
    public boolean isVHDL() {
        return this.isVHDL;
    }

    /** @param isVHDL whether to create a VHDL format simulation model */
    public void setVHDL(boolean isVHDL) {
        this.isVHDL = isVHDL;
    }

    /** @param aTopLevelName top level name, also used as project name */
    public void setTopLevelName(String aTopLevelName) {
        this.topLevelName = aTopLevelName;
    }

    /** @param aFamily device family passed to quartus_map */
    public void setFamily(EDeviceFamily aFamily) {
        this.family = aFamily;
    }

    /** @param autoRamRecognitionOff if true, AUTO_RAM_RECOGNITION is turned off */
    public void setCpriSpr331359(boolean autoRamRecognitionOff) {
        this.autoRamRecognitionOff = autoRamRecognitionOff;
    }
} // end QuartusMapSimulationModelGenerator{}
