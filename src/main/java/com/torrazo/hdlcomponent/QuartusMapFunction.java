/*
 * Runs the quartus_map executable, found under QUARTUS_ROOTDIR, on a top-level HDL file plus a set
 * of support files, inside a temp directory that is created on first use, and passes each output
 * line to an optional message logger. Subclasses supply the argument array through
 * getCommand(boolean). executeQuartusMap() checks that the executable exists, gets one or two
 * command arrays from getCommands(), logs them at debug level and runs them in order while holding
 * a lock on this class. When the plain command has more than ten elements, a quartus_sh Tcl script
 * is written that creates a project listing the sources, and a second command then runs against
 * that project. The temp directory is shared by command building, execution and output lookup.
 * After cleanTempDirectory() discards it, the next call creates a fresh one, so results must be
 * read before cleaning.
 */
package com.torrazo.hdlcomponent;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.AltSystem;
import com.torrazo.utilities.AltTempDir;
import com.torrazo.utilities.Launcher;
import com.torrazo.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for running quartus_map on a file to analyze plus its support files.
 * 
 * Subclasses supply the actual command through getCommand() and invoke
 * executeQuartusMap(). When the command gets too long, a quartus_sh script first
 * creates a project holding the source files, and the command is then run within
 * that project.
 * 
 * quartus_map runs in a temp directory that is removed by cleanTempDirectory(),
 * unless the environment variable ALTERA_HW_TCL_KEEP_TEMP_FILES is set to a true value.
 * 
 * The output of quartus_map is passed line by line to the logger, if one is set.
 */
public abstract class QuartusMapFunction {

    /**
     * Environment variable read by cleanTempDirectory(): a value that AltString.stringToBoolean
     * treats as true leaves the temp directory on disk. buildCommands() also mentions it in its
     * debug log.
     */
    public static final String ALTERA_HW_TCL_KEEP_TEMP_FILES = "ALTERA_HW_TCL_KEEP_TEMP_FILES";

    /** file that will get analyzed */
    private File fileToAnalyze;

    /** further files passed to quartus_map as sources */
    private Set<File> supportFiles = new LinkedHashSet<File>();

    /** working directory of quartus_map */
    private AltTempDir tempDir;

    /** receptacle of messages produced */
    protected IMessageLogger logger;

    /** where to find quartus_map */
    private String quartusMapCommand = AltSystem.getenv("QUARTUS_ROOTDIR") + "/bin/quartus_map";

    /**
     * creates Quartus Map Function
     */
    protected QuartusMapFunction() {
        super();
    }

    /**
     * @return toplevel file that will be analyzed in executeQuartusMap(), see setter
     */
    public final File getFileToAnalyze() {
        return this.fileToAnalyze;
    }

    /**
     * @param pathToFile prepares toplevel file with target of executeQuartusMap()
     */
    public final void setFileToAnalyze(final String pathToFile) {
        setFileToAnalyze(new File(pathToFile));
    }

    /**
     * @param arrangedFile prepares toplevel file with target of executeQuartusMap()
     */
    public final void setFileToAnalyze(final File arrangedFile) {
        this.fileToAnalyze = arrangedFile;
    }

    /**
     * Collects names of files that are to be used in support of the analysis
     * @param file to be considered as part of the analysis
     */
    public final void addSupportFile(final File file) {
        this.supportFiles.add(file);
    }

    /**
     * Removes the named file from the set of support files supplied
     * @param file to be removed
     */
    public final void removeSupportFile(final File file) {
        this.supportFiles.remove(file);
    }

    /**
     * Replaces all support files with supplied collection
     * @param someFiles replacement collection of support files
     */
    public final void setSupportFiles(final Collection<File> someFiles) {
        // Copies the caller's collection into a new LinkedHashSet, so duplicates collapse and the
        // caller's order is kept. Because the field is replaced rather than cleared, a view
        // obtained earlier from getSupportFiles() still shows the old set.
        this.supportFiles = new LinkedHashSet<File>(someFiles);
    }

    /**
     * @return an unmodifiable view of the support files (NOT the toplevel file).
     * To change them, use addSupportFile(), removeSupportFile() or setSupportFiles()
     */
    public final Collection<File> getSupportFiles() {
        // generateSimulationModel relies on this view staying bound to the set that existed when
        // it was taken, so that it can restore the original files afterwards.
        return Collections.unmodifiableSet(supportFiles);
    }

    /**
     * @param leadingLabel text such as --source=
     * @return the support files followed by the toplevel file (unless it already is
     * one of them), each preceded by the leading label
     */
    protected final List<String> getSupportFilesArguments(final String leadingLabel) {
        // Deduplicates on the absolute path string rather than on File objects, keeping the order
        // in which paths were first seen.
        Set<String> goodSlashFiles = new LinkedHashSet<String>();
        for (File supportFile : getSupportFiles()) {
            goodSlashFiles.add(goodSlashFile(supportFile));
        }

        List<String> arguments = new ArrayList<String>(goodSlashFiles.size());
        for (String goodFile : goodSlashFiles) {
            arguments.add(leadingLabel + goodFile);
        }

        // The top file goes last, and only if its absolute path is not already a support file. For
        // example, support files {a.v, top.v} with top file top.v give two arguments, not three.
        String topFile = goodSlashFile(getFileToAnalyze());
        if (!goodSlashFiles.contains(topFile)) {
            arguments.add(leadingLabel + topFile);
        }
        return arguments;
    }

    /**
     * @param file of interest
     * @return a fully-qualified file name with good internal slashes
     */
    protected static String goodSlashFile(final File file) {
        return AltFile.getAbsolutePath(file);
    }

    /** @return temp dir of interest, fabricated if needed */
    final File getTempDirectory() {

        // The directory is created lazily and reused until cleanTempDirectory() sets the field
        // back to null, so every caller in between sees the same directory.
        if (this.tempDir == null) {
            // doesn't exist yet
            this.tempDir = new AltTempDir("sopcqmap");
        }

        return this.tempDir.getDir();
    }

    /**
     * @return path to use for quartus_map's temporary directory, with a trailing slash;
     * null if it could not be created
     */
    final String getTempDirectoryPath() {
        String result;
        File dir = getTempDirectory();
        if (dir == null) {
            MessageUtils.errorF(this.logger, null, EMessageID.Other, QMapMsgs.NO_TEMP_FILE, "(null)");
            return null;
        }

        // The path is normalised and given a trailing slash, then created on disk if missing. If
        // creation fails, NO_TEMP_FILE is logged and null is returned, and executeCommand then
        // runs nothing.
        result = AltFile.ensureTrailingSlash(AltFile.goodSlash(dir.getAbsolutePath()));
        boolean ok = AltFile.ensureDirectory(result);
        if (!ok) {
            MessageUtils.errorF(this.logger, null, EMessageID.Other, QMapMsgs.NO_TEMP_FILE, result);
            return null;
        }
        return result;
    }

    /**
     * Removes the temp directory and its contents, unless temp files are to be kept.
     */
    protected final void cleanTempDirectory() {

        // With the keep flag set, both the directory and the field stay as they are, so later
        // calls keep using the same directory.
        boolean keep = AltString.stringToBoolean(AltSystem.getenv(ALTERA_HW_TCL_KEEP_TEMP_FILES));
        if (keep) {
            return;
        }
        // Makes up to five delete attempts with 100 ms pauses, stopping at the first success. The
        // field is cleared even if every attempt fails, so the next getTempDirectory() makes a new
        // directory.
        if (this.tempDir != null) {
            // Deleting may fail at first; try a few times with some sleep, then move on
            for (int i = 0; i < 5 && !this.tempDir.delete(); i++) {
                Utilities.sleep(100);
            }
            this.tempDir = null;
        }
    }

    /**
     * Connects analyzer to a logger for its messages
     * @param newLogger for output
     */
    public final void setLogger(IMessageLogger newLogger) {
        this.logger = newLogger;
    }

    /**
     * @return Logger for whatever -- messages, errors, debugging, etc.
     */
    public final IMessageLogger getLogger() {
        return this.logger;
    }

    /**
     * Passes a line of quartus output to the logger. The level is taken from a leading
     * "Info:", "Warning:" or "Error...:" and defaults to info; the labels are removed
     * from the text.
     * 
     * @param line from quartus_map's output (stdout)
     */
    protected final void sendMessageFromQuartusCmdLine(String line) {
        // Without a logger the line is dropped.
        if (this.logger != null) {
            Message msg = Message.create(EMessageID.ValidationRelated);
            msg.setLevel(EMessageLevel.Info);
            // Each pattern must match the whole line, allowing leading whitespace. The Error
            // pattern only needs some later colon, so "Error (123): x" is logged as an error.
            // Lines that match no pattern stay at Info.
            if (line.matches("^\\s*Info:.*$")) {
                msg.setLevel(EMessageLevel.Info);
            } else if (line.matches("^\\s*Warning:.*$")) {
                msg.setLevel(EMessageLevel.Warning);
            } else if (line.matches("^\\s*Error.*:.*$")) {
                msg.setLevel(EMessageLevel.Error);
            }
            // The labels are removed wherever they occur in the line, not only at its start.
            String sanitizedLine = line.replaceAll("Info:|Warning:|Error:|", "");
            msg.setProblemDescription(sanitizedLine);
            this.logger.receiveMessage(msg);
        }
    }

    /** @return true only if quartus_map can be found on this system or "quartus_map.exe" */
    public boolean isQuartusMapAvailable() {
        return getQuartusMapCommand() != null;
    }

    /** @return path of the quartus_map executable, or null if there is none */
    protected final String getQuartusMapCommand() {
        // First tries the path built from QUARTUS_ROOTDIR, then the same path with ".exe"
        // appended. If ".../bin/quartus_map" is missing but ".../bin/quartus_map.exe" exists, the
        // latter is returned; if neither exists, the result is null.
        String result = this.quartusMapCommand;
        if (!AltFile.isExistingFile(result)) {
            result = result + ".exe";
        }
        if (!AltFile.isExistingFile(result)) {
            result = null;
        }
        return result;
    }

    /**
     * Writes a quartus_sh script that creates a project holding the Verilog,
     * SystemVerilog and VHDL source files, with the project name as top level entity.
     * 
     * @return array of strings that executes the created script
     */
    protected final String[] setupQuartusProject() {
        // The same name serves as the Tcl project name and as TOP_LEVEL_ENTITY.
        final String projectName = getProjectName();
        final String scriptFile = String.format("%s/%s_setup.tcl", AltFile.goodSlash(getTempDirectoryPath()),
                projectName);
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("project_new %s -overwrite\n", projectName));
        // An empty label yields bare absolute paths: the support files first, then the top file
        // unless it is already among them.
        final List<String> sources = getSupportFilesArguments("");
        for (String source : sources) {
            // The file type comes from the extension, ignoring case. For example, "x/Top.VHDL"
            // gives "vhdl", which maps to VHDL_FILE. Paths with no dot or with any other extension
            // are left out of the project.
            int lastDot = source.lastIndexOf('.');
            if (lastDot < 0) {
                continue;
            }
            String ext = source.substring(lastDot + 1).toLowerCase();
            String type = null;
            if (ext.equals("v")) {
                type = "VERILOG_FILE";
            } else if (ext.equals("sv")) {
                type = "SYSTEMVERILOG_FILE";
            } else if (ext.equals("vhd") || ext.equals("vhdl")) {
                type = "VHDL_FILE";
            } else {
                continue;
            }
            sb.append(String.format("set_global_assignment -name %s \"%s\"\n", type,
                    AltFile.goodSlash(source)));
        }
        sb.append(String.format("set_global_assignment -name TOP_LEVEL_ENTITY \"%s\"\n", projectName));
        sb.append("project_close\n");
        AltFile.ensureDirectory(scriptFile);
        AltFile.writeFile(scriptFile, sb.toString());
        final String qmap = getQuartusMapCommand();
        // Swaps in the quartus_sh executable from the same bin directory and keeps any ".exe", so
        // ".../bin/quartus_map.exe" becomes ".../bin/quartus_sh.exe". When this is reached through
        // executeQuartusMap, qmap is non-null because availability was checked first.
        final String quartusShCommand = qmap.replaceFirst("/quartus_map((.exe)?)$", "/quartus_sh$1");
        return new String[] { quartusShCommand, "-t", AltFile.getAbsolutePath(scriptFile) };
    }

    /**
     * Override this to provide a reasonable project name (start with a letter and
     * have characters that quartus supports in project names) if the quartus project
     * automatically created by this class is used. The default is "not_a_project".
     * @return name of project that this class may create and use behind the scenes
     */
    protected String getProjectName() {
        return "not_a_project";
    }

    /**
     * Executes the commands built from getCommand() as implemented by subclass.
     * This does NOT run in another thread.
     */
    protected final void executeQuartusMap() {
        // If the executable is missing, an error is logged and no command is built or run.
        boolean quartusMapAvailable = isQuartusMapAvailable();
        if (!quartusMapAvailable) {
            MessageUtils.errorF(this.logger, null, EMessageID.Other, QMapMsgs.QUARTUS_MAP_MISSING);
            return;
        }
        List<String[]> commandArrays = buildCommands();
        executeCommand(commandArrays);
    }

    /**
     * Executes the supplied commands one at a time in the temp directory, synchronized
     * on this class. The output of each command goes to the logger, followed by the time it took.
     * @param commandArrays one per command
     */
    private final void executeCommand(List<String[]> commandArrays) {
        // A null path means the directory could not be made; that was already logged, so nothing
        // runs.
        String tempDirectoryPath = getTempDirectoryPath();
        if (tempDirectoryPath == null) {
            return;
        }
        File tempDirectory = new File(tempDirectoryPath);

        // The lock is on the class, so commands from every instance of every subclass run one at a
        // time across threads. Within one request the list order is kept, so the project-setup
        // script finishes before the command that uses the project.
        synchronized (QuartusMapFunction.class) {
            for (String[] commandArray : commandArrays) {
                long start = System.currentTimeMillis();
                // The temp directory is the working directory, so files that quartus_map writes
                // relative to it land there.
                Launcher l = Launcher.createAndRunCommand(commandArray, tempDirectory);
                // The text from read() comes first and the text from readStdErr() is appended
                // after it, so all error-stream lines are logged after the normal output.
                String output = l.read();
                output = output + l.readStdErr();

                sendQuartusMapOutputToLogger(output, this.logger);
                // Elapsed milliseconds are split into seconds and a zero-padded remainder; for
                // example, 2345 ms prints "Command took 2.345s".
                long delay = System.currentTimeMillis() - start;
                MessageUtils.debugF(this.logger, null, EMessageID.Other, "Command took %d.%03ds", delay / 1000,
                        delay % 1000);
            }
        }
    }

    /**
     * Gets the commands to run and logs them at debug level.
     * @return one or more arrays of strings, each one a command and its arguments
     */
    protected List<String[]> buildCommands() {
        // getCommands() may write the project-setup script as a side effect before anything is
        // logged or run.
        List<String[]> commandArrays = getCommands();

        // log what we will do
        MessageUtils.debugF(this.logger, this, EMessageID.GenerationRelated, QMapMsgs.QUARTUS_MAP_MSG,
                "set " + ALTERA_HW_TCL_KEEP_TEMP_FILES + "=1 to retain temp files");
        for (String[] commandArray : commandArrays) {
            String cmdS = AltString.join(commandArray, " ");
            MessageUtils.debugF(this.logger, this, EMessageID.GenerationRelated, QMapMsgs.QUARTUS_MAP_CMD,
                    cmdS);
        }
        return commandArrays;
    }

    /** @return at least one array of strings of the commands to run for this request  */
    protected final List<String[]> getCommands() {
        // a long command is replaced by a project setup script and a command run within that project
        String[] quartusMapArgs = getCommand(false);
        List<String[]> commands;
        // quartusMapArgs includes the executable itself. Arrays of ten or fewer elements run as
        // they are; an eleventh element switches to the two-command project form, and the plain
        // array is then discarded.
        final int maximumPlainCommandLength = 10;
        if (quartusMapArgs.length <= maximumPlainCommandLength) {
            commands = Collections.singletonList(quartusMapArgs);
        } else {
            String[] createProjectCommand = setupQuartusProject();
            String[] commandWithinProject = getCommand(true);
            commands = Arrays.asList(createProjectCommand, commandWithinProject);
        }
        return commands;
    }

    /**
     * Returns an array of strings that represents a command and its arguments.
     * 
     * @param withProject if true, the command runs within the project created by setupQuartusProject()
     * @return the command and arguments to send up to the underlying operating system
     */
    protected abstract String[] getCommand(boolean withProject);

    /**
     * Passes each line of output to the logger. Once a line mentions "fatal", it and
     * all following lines are errors.
     * @param output produced by quartus_map
     * @param messageLogger receptacle of information
     */
    private static void sendQuartusMapOutputToLogger(String output, IMessageLogger messageLogger) {
        // With no logger or no output, nothing is sent.
        if (messageLogger == null || output == null) {
            return;
        }
        // Splits on LF, CRLF, LFCR or a lone CR, so output from any platform yields one message
        // per line.
        String[] messages = output.split("\n|\r\n|\n\r|\r");

        // Once a line contains "fatal" in any case, latchedLevel becomes Error. That line and
        // every later one are then errors, and the keyword checks below are skipped for them.
        EMessageLevel latchedLevel = null;
        for (String message : messages) {
            Message msg = Message.create(EMessageID.GenerationRelated);
            EMessageLevel level = latchedLevel;

            String ll = message.toLowerCase();
            if (level == null && ll.contains("fatal")) {
                level = latchedLevel = EMessageLevel.Error;
            }
            // Keywords are matched as lowercase substrings in a fixed order. A line containing
            // both "info" and "error" is therefore Info, and "information" also counts as info.
            if (level == null) {
                if (ll.contains("info")) {
                    level = EMessageLevel.Info;
                } else if (ll.contains("warning")) {
                    level = EMessageLevel.Warning;
                } else if (ll.contains("error")) {
                    level = EMessageLevel.Error;
                } else {
                    level = EMessageLevel.Info;
                }
            }
            msg.setLevel(level);
            msg.setProblemDescription(message);
            messageLogger.receiveMessage(msg);
        }
    }

} // end QuartusMapFunction{}
