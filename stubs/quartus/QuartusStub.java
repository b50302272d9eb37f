/*
 * STAND-IN for the FPGA CAD tool's quartus_map and quartus_sh, which no machine here has. It is not
 * the tool: it does just enough, computed from the input files, for the hdlcomponent library's own
 * code to run. bin/quartus_map and bin/quartus_sh run this file with Java's source launcher; point
 * QUARTUS_ROOTDIR at stubs/quartus to use it.
 *
 * quartus_map PROJECT_OR_TOP [--generate_hdl_interface=FILE] [--source=F]... [--set=KEY=VALUE]...
 *             [--simgen --simgen_parameter=A=B,...] [--family=F]
 *   writes the HDL interface XML of FILE (or of one instance of an entity, with parameter values),
 *   or a simulation model holding the top module's interface.
 * quartus_sh -t SCRIPT
 *   carries out project_new, set_global_assignment and project_close, saving NAME.qsf.
 * Only ANSI-style Verilog/SystemVerilog module headers and VHDL library clauses and entity
 * generic/port clauses are read. Arguments may come plain or prequoted ("..." with backslashes).
 */

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuartusStub {

    static class Port {
        String name, direction, left, right, type;
    }

    static class Param {
        String name, value, type;
    }

    static class Module {
        String name, language;
        List<String> libraries = new ArrayList<>();
        List<Port> ports = new ArrayList<>();
        List<Param> params = new ArrayList<>();
    }

    /** A problem that ends the run with an Error: line and exit status 1. */
    static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    public static void main(String[] args) {
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            rest.add(unquote(args[i]));
        }
        try {
            if (args[0].equals("quartus_sh")) {
                runScript(rest);
            } else {
                runMap(rest);
            }
        } catch (Failure f) {
            System.out.println("Error: " + f.getMessage());
            System.exit(1);
        }
    }

    /** Undoes the prequoting: surrounding double quotes, a backslash before a character. */
    static String unquote(String arg) {
        if (arg.length() < 2 || !arg.startsWith("\"") || !arg.endsWith("\"")) {
            return arg;
        }
        return arg.substring(1, arg.length() - 1).replaceAll("\\\\(.)", "$1");
    }

    /**
     * Tokens are split only on whitespace and double quotes. Any line other than the three
     * commands ends the run, whereas quartus_sh -t evaluates the script with a full Tcl
     * interpreter that has braces, variables and the whole command set.
     */
    static void runScript(List<String> args) throws Failure {
        if (args.size() != 2 || !args.get(0).equals("-t")) {
            throw new Failure("Usage: quartus_sh -t SCRIPT");
        }
        String project = null;
        StringBuilder qsf = new StringBuilder();
        Pattern token = Pattern.compile("\"([^\"]*)\"|(\\S+)");
        for (String line : read(args.get(1)).split("\n")) {
            List<String> words = new ArrayList<>();
            Matcher m = token.matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            if (words.isEmpty()) {
                continue;
            }
            if (words.get(0).equals("project_new")) {
                project = words.get(1);
            } else if (words.get(0).equals("set_global_assignment") && words.size() == 4) {
                qsf.append("set_global_assignment -name ").append(words.get(2)).append(" \"")
                        .append(words.get(3)).append("\"\n");
            } else if (words.get(0).equals("project_close") && project != null) {
                write(project + ".qsf", qsf.toString());
                System.out.println("Info: Project " + project + " saved as " + project + ".qsf");
            } else {
                throw new Failure("Can't carry out Tcl line: " + line);
            }
        }
    }

    static void runMap(List<String> args) throws Failure {
        String first = null, hdlFile = null, simgenParameters = null, family = "(none)";
        List<String> sources = new ArrayList<>();
        Map<String, String> sets = new HashMap<>();
        for (String arg : args) {
            if (arg.startsWith("--generate_hdl_interface=")) {
                hdlFile = after(arg);
            } else if (arg.startsWith("--source=")) {
                sources.add(after(arg));
            } else if (arg.startsWith("--set=")) {
                String setting = after(arg);
                sets.put(setting.substring(0, setting.indexOf('=')), after(setting));
            } else if (arg.startsWith("--simgen_parameter=")) {
                simgenParameters = after(arg);
            } else if (arg.startsWith("--family=")) {
                family = after(arg);
            } else if (first == null && !arg.startsWith("--")) {
                first = arg;
            } else if (!arg.equals("--simgen")) {
                throw new Failure("Unknown argument " + arg);
            }
        }

        String top = null;
        // A first argument counts as a project only when NAME.qsf exists in the working directory.
        // Its TOP_LEVEL_ENTITY entry names the top, and every other saved assignment is taken as a
        // source file.
        boolean isProject = first != null && new File(first + ".qsf").isFile();
        if (isProject) {
            Matcher m = Pattern.compile("set_global_assignment -name (\\w+) \"(.*)\"").matcher(read(first + ".qsf"));
            while (m.find()) {
                if (m.group(1).equals("TOP_LEVEL_ENTITY")) {
                    top = m.group(2);
                } else {
                    sources.add(m.group(2));
                }
            }
            System.out.println("Info: Using project " + first + " with " + sources.size() + " source files");
        }

        if (hdlFile != null) {
            writeInterface(hdlFile, sources, sets);
        } else if (simgenParameters != null) {
            Module module = isProject ? find(top, sources) : parse(first).get(0);
            String base = isProject ? first : new File(first).getName().replaceFirst("\\.[^.]*$", "");
            writeModel(module, base, simgenParameters, family);
        } else {
            throw new Failure("Nothing to do: give --generate_hdl_interface or --simgen");
        }
    }

    static String after(String arg) {
        return arg.substring(arg.indexOf('=') + 1);
    }

    static void writeInterface(String hdlFile, List<String> sources, Map<String, String> sets) throws Failure {
        String directory = sets.get("HDL_INTERFACE_OUTPUT_PATH");
        String instance = sets.get("HDL_INTERFACE_INSTANCE_NAME");
        String leaf = new File(hdlFile).getName();
        List<Module> modules = parse(hdlFile);
        if (instance != null) {
            List<String> files = new ArrayList<>(sources);
            files.add(0, hdlFile);
            Module module = find(sets.get("HDL_INTERFACE_INSTANCE_ENTITY"), files);
            setParameters(module, sets.getOrDefault("HDL_INTERFACE_INSTANCE_PARAMETERS", ""));
            evaluateBounds(module);
            modules = List.of(module);
            leaf = leaf + "." + instance;
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<HDL_INTERFACE>\n");
        x.append("  <FILE language=").append(q(modules.get(0).language)).append(">\n");
        for (Module module : modules) {
            x.append("    <MODULE name=").append(q(module.name)).append(">\n      <LIBRARIES>\n");
            for (String library : module.libraries) {
                x.append("        <LIBRARY name=").append(q(library)).append("/>\n");
            }
            x.append("      </LIBRARIES>\n      <PORTS>\n");
            for (Port p : module.ports) {
                x.append("        <PORT name=").append(q(p.name)).append(" direction=").append(q(p.direction));
                if (p.left != null) {
                    x.append(" rangeleft=").append(q(p.left)).append(" rangeright=").append(q(p.right));
                }
                x.append(" type=").append(q(p.type)).append("/>\n");
            }
            x.append("      </PORTS>\n      <PARAMETERS>\n");
            for (Param p : module.params) {
                x.append("        <PARAMETER name=").append(q(p.name)).append(" value=").append(q(p.value))
                        .append(" type=").append(q(p.type)).append("/>\n");
            }
            x.append("      </PARAMETERS>\n    </MODULE>\n");
        }
        x.append("  </FILE>\n</HDL_INTERFACE>\n");
        String xmlFile = new File(directory, leaf + ".xml").getPath();
        write(xmlFile, x.toString());
        System.out.println("Info: Wrote HDL interface of " + modules.size() + " module(s) to " + xmlFile);
    }

    /** Replaces parameter values from NAME=T"value"; entries, T being S, D, B or E. */
    static void setParameters(Module module, String values) throws Failure {
        Matcher m = Pattern.compile("(\\w+)=([SDBE])\"([^\"]*)\";?").matcher(values);
        while (m.find()) {
            Param param = null;
            for (Param p : module.params) {
                if (p.name.equalsIgnoreCase(m.group(1))) {
                    param = p;
                }
            }
            if (param == null) {
                throw new Failure("Entity " + module.name + " has no parameter " + m.group(1));
            }
            String value = m.group(3);
            if (m.group(2).equals("S") || (m.group(2).equals("B") && module.language.equals("VHDL"))) {
                value = "\"" + value + "\"";
            } else if (m.group(2).equals("B")) {
                value = value.length() + "'b" + value;
            }
            param.value = value;
        }
    }

    /** Works out bounds that are simple arithmetic on the module's parameters. */
    static void evaluateBounds(Module module) {
        Map<String, String> values = new HashMap<>();
        for (Param p : module.params) {
            values.put(p.name.toUpperCase(), p.value);
        }
        for (Port p : module.ports) {
            if (p.left != null) {
                p.left = evaluate(p.left, values);
                p.right = evaluate(p.right, values);
            }
        }
    }

    static String evaluate(String expression, Map<String, String> values) {
        try {
            Arithmetic a = new Arithmetic(expression, values);
            long result = a.sum();
            return a.pos == expression.length() ? Long.toString(result) : expression;
        } catch (RuntimeException e) {
            return expression;
        }
    }

    /** + - * / and parentheses over decimal numbers and parameter names. */
    static class Arithmetic {
        final String s;
        final Map<String, String> values;
        int pos;

        Arithmetic(String s, Map<String, String> values) {
            this.s = s;
            this.values = values;
        }

        long sum() {
            long v = product();
            while (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                char op = s.charAt(pos++);
                long r = product();
                v = (op == '+') ? v + r : v - r;
            }
            return v;
        }

        long product() {
            long v = atom();
            while (pos < s.length() && (s.charAt(pos) == '*' || s.charAt(pos) == '/')) {
                char op = s.charAt(pos++);
                long r = atom();
                v = (op == '*') ? v * r : v / r;
            }
            return v;
        }

        long atom() {
            if (s.charAt(pos) == '(') {
                pos++;
                long v = sum();
                if (s.charAt(pos++) != ')') {
                    throw new IllegalArgumentException(s);
                }
                return v;
            }
            if (s.charAt(pos) == '-') {
                pos++;
                return -atom();
            }
            Matcher m = Pattern.compile("\\w+").matcher(s).region(pos, s.length());
            if (!m.lookingAt()) {
                throw new IllegalArgumentException(s);
            }
            pos = m.end();
            return Long.parseLong(values.getOrDefault(m.group().toUpperCase(), m.group()).trim());
        }
    }

    /**
     * The model holds only the top module's port declarations and an empty body, unlike the
     * simulation models quartus_map writes, which describe the design's logic.
     */
    static void writeModel(Module module, String base, String settings, String family) throws Failure {
        evaluateBounds(module);
        boolean vhdl = settings.contains("CBX_HDL_LANGUAGE=VHDL");
        String c = vhdl ? "--" : "//";
        StringBuilder x = new StringBuilder();
        x.append(c).append(" Simulation model of ").append(module.name).append(", written by the quartus_map stand-in\n");
        x.append(c).append(" settings: ").append(settings).append("; family: ").append(family).append("\n");
        List<String> declarations = new ArrayList<>();
        for (Port p : module.ports) {
            if (vhdl) {
                String direction = Map.of("input", "in", "output", "out").getOrDefault(p.direction, p.direction);
                String type = p.type;
                if (p.left != null) {
                    String to = isDownTo(p.left, p.right) ? " downto " : " to ";
                    type = ("std_logic".equals(type) ? "std_logic_vector" : type) + "(" + p.left + to + p.right + ")";
                }
                declarations.add(p.name + " : " + direction + " " + type);
            } else {
                String range = (p.left == null) ? "" : "[" + p.left + ":" + p.right + "] ";
                declarations.add(p.direction.replace("buffer", "output") + " " + range + p.name + ";");
            }
        }
        if (vhdl) {
            x.append("library ieee;\nuse ieee.std_logic_1164.all;\n\nentity ").append(module.name).append(" is\n");
            if (!declarations.isEmpty()) {
                x.append("   port (\n      ").append(String.join(";\n      ", declarations)).append("\n   );\n");
            }
            x.append("end ").append(module.name).append(";\n\narchitecture model of ").append(module.name)
                    .append(" is\nbegin\nend model;\n");
        } else {
            List<String> names = new ArrayList<>();
            for (Port p : module.ports) {
                names.add(p.name);
            }
            x.append("module ").append(module.name).append(" (").append(String.join(", ", names)).append(");\n");
            for (String declaration : declarations) {
                x.append("   ").append(declaration).append("\n");
            }
            x.append("endmodule\n");
        }
        String file = base + (vhdl ? ".vho" : ".vo");
        write(file, x.toString());
        System.out.println("Info: Wrote simulation model " + file);
    }

    static boolean isDownTo(String left, String right) {
        try {
            return Long.parseLong(left) >= Long.parseLong(right);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** The module or entity of that name (ignoring case) in the first of the files that holds it. */
    static Module find(String name, List<String> files) throws Failure {
        for (String file : files) {
            for (Module module : parse(file)) {
                if (module.name.equalsIgnoreCase(name)) {
                    return module;
                }
            }
        }
        throw new Failure("Entity " + name + " not found");
    }

    static List<Module> parse(String path) throws Failure {
        String lower = path.toLowerCase();
        List<Module> modules;
        if (lower.endsWith(".vhd") || lower.endsWith(".vhdl")) {
            modules = parseVhdl(read(path));
        } else if (lower.endsWith(".v") || lower.endsWith(".sv")) {
            modules = parseVerilog(read(path), lower.endsWith(".sv") ? "SystemVerilog" : "Verilog");
        } else {
            throw new Failure("Unknown HDL file type: " + path);
        }
        if (modules.isEmpty()) {
            throw new Failure("No module or entity found in " + path);
        }
        return modules;
    }

    static List<Module> parseVerilog(String text, String language) throws Failure {
        text = text.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\n]*", " ");
        List<Module> modules = new ArrayList<>();
        Pattern parameter = Pattern.compile("(?s)(?:parameter\\s+)?(?:(\\w+)\\s+)?(?:\\[[^\\]]*\\]\\s*)?(\\w+)\\s*=\\s*(.+)");
        Pattern port = Pattern.compile("(?s)(?:(input|output|inout)\\b\\s*)?(?:\\w+\\s+)*?(?:\\[([^:\\]]+):([^\\]]+)\\]\\s*)?(\\w+)");
        Matcher m = Pattern.compile("\\bmodule\\s+(\\w+)\\s*").matcher(text);
        while (m.find()) {
            Module module = new Module();
            module.name = m.group(1);
            module.language = language;
            int pos = m.end();
            if (text.startsWith("#", pos)) {
                int open = text.indexOf('(', pos);
                String list = inside(text, open);
                pos = skipSpace(text, open + list.length() + 2);
                for (String item : split(list, ',')) {
                    Matcher p = parameter.matcher(item);
                    if (!p.matches()) {
                        throw new Failure("Can't read parameter " + item + " of module " + module.name);
                    }
                    Param param = new Param();
                    param.name = p.group(2);
                    param.value = p.group(3).trim();
                    String type = (p.group(1) == null) ? "" : p.group(1);
                    param.type = type.equals("integer") || type.equals("string") ? type : "un-specified";
                    module.params.add(param);
                }
            }
            Port previous = null;
            if (text.startsWith("(", pos)) {
                for (String item : split(inside(text, pos), ',')) {
                    Matcher p = port.matcher(item);
                    if (!p.matches() || (p.group(1) == null && previous == null)) {
                        throw new Failure("Can't read ANSI-style port " + item + " of module " + module.name);
                    }
                    Port newPort = new Port();
                    newPort.name = p.group(4);
                    newPort.direction = (p.group(1) != null) ? p.group(1) : previous.direction;
                    if (p.group(2) != null) {
                        newPort.left = p.group(2).replaceAll("\\s", "");
                        newPort.right = p.group(3).replaceAll("\\s", "");
                    } else if (p.group(1) == null) {
                        newPort.left = previous.left;
                        newPort.right = previous.right;
                    }
                    newPort.type = (newPort.left != null) ? "std_logic_vector" : "std_logic";
                    module.ports.add(newPort);
                    previous = newPort;
                }
            }
            modules.add(module);
        }
        return modules;
    }

    static List<Module> parseVhdl(String text) throws Failure {
        text = text.replaceAll("--[^\n]*", " ");
        List<String> libraries = new ArrayList<>();
        Matcher l = Pattern.compile("(?i)\\blibrary\\s+([\\w\\s,]+?)\\s*;").matcher(text);
        while (l.find()) {
            for (String library : l.group(1).split(",")) {
                libraries.add(library.trim());
            }
        }
        Pattern generic = Pattern.compile("(?is)([\\w\\s,]+):\\s*(\\w+)(?:\\s*\\(.*?\\))?\\s*(?::=\\s*(.+))?");
        Pattern port = Pattern.compile("(?is)([\\w\\s,]+):\\s*(in|out|inout|buffer)\\s+(\\w+)\\s*(?:\\((.+?)\\s+(downto|to)\\s+(.+)\\))?\\s*(?::=.*)?");
        List<Module> modules = new ArrayList<>();
        Matcher m = Pattern.compile("(?i)\\bentity\\s+(\\w+)\\s+is\\b").matcher(text);
        while (m.find()) {
            Module module = new Module();
            module.name = m.group(1);
            module.language = "VHDL";
            module.libraries.addAll(libraries);
            int pos = m.end();
            Matcher clause = Pattern.compile("(?i)\\s*generic\\s*\\(").matcher(text).region(pos, text.length());
            if (clause.lookingAt()) {
                String list = inside(text, clause.end() - 1);
                pos = clause.end() + list.length() + 1;
                for (String item : split(list, ';')) {
                    Matcher g = generic.matcher(item);
                    if (!g.matches()) {
                        throw new Failure("Can't read generic " + item + " of entity " + module.name);
                    }
                    for (String name : g.group(1).split(",")) {
                        Param param = new Param();
                        param.name = name.trim();
                        param.type = g.group(2).toLowerCase();
                        param.value = (g.group(3) == null) ? "" : g.group(3).trim();
                        module.params.add(param);
                    }
                }
            }
            clause = Pattern.compile("(?i)[\\s;]*port\\s*\\(").matcher(text).region(pos, text.length());
            if (clause.lookingAt()) {
                for (String item : split(inside(text, clause.end() - 1), ';')) {
                    Matcher p = port.matcher(item);
                    if (!p.matches()) {
                        throw new Failure("Can't read port " + item + " of entity " + module.name);
                    }
                    for (String name : p.group(1).split(",")) {
                        Port newPort = new Port();
                        newPort.name = name.trim();
                        newPort.direction = Map.of("in", "input", "out", "output").getOrDefault(
                                p.group(2).toLowerCase(), p.group(2).toLowerCase());
                        newPort.type = p.group(3).toLowerCase();
                        if (p.group(4) != null) {
                            newPort.left = p.group(4).replaceAll("\\s", "");
                            newPort.right = p.group(6).replaceAll("\\s", "");
                        }
                        module.ports.add(newPort);
                    }
                }
            }
            modules.add(module);
        }
        return modules;
    }

    /** The text between the parenthesis at open and its matching one. */
    static String inside(String text, int open) throws Failure {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char ch = text.charAt(i);
            depth += (ch == '(') ? 1 : (ch == ')') ? -1 : 0;
            if (depth == 0) {
                return text.substring(open + 1, i);
            }
        }
        throw new Failure("Unbalanced parentheses");
    }

    /** The trimmed, non-empty parts of a list, split where no parenthesis is open. */
    static List<String> split(String list, char separator) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= list.length(); i++) {
            char ch = (i < list.length()) ? list.charAt(i) : separator;
            depth += (ch == '(') ? 1 : (ch == ')') ? -1 : 0;
            if (ch == separator && depth == 0) {
                String part = list.substring(start, Math.min(i, list.length())).trim();
                if (!part.isEmpty()) {
                    parts.add(part);
                }
                start = i + 1;
            }
        }
        return parts;
    }

    static int skipSpace(String text, int pos) {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    static String q(String value) {
        return "\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
    }

    static String read(String path) throws Failure {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new Failure("Can't read file " + path);
        }
    }

    static void write(String path, String text) throws Failure {
        try {
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Failure("Can't write file " + path);
        }
    }
}
