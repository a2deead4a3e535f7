/*
 * Stand-in for the micro-flow designer, which can't be had (the launch action starts the real one). Not part of the
 * plug-in: it writes a microflow (.bfg) or step descriptors from a short text description, through the
 * plug-in's own BPDiagram, GraphFatom and Wrapper classes and ObjectOutputStream.
 */
package com.fennomex.stubs.designer;

import com.fennomex.bankfusion.bpdesigner.model.BPDiagram;
import com.fennomex.bankfusion.bpdesigner.model.GraphFatom;
import com.fennomex.bankfusion.core.DataType;
import com.fennomex.bankfusion.core.MetaDataEnum;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.UIDisplayType;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.core.attributes.Attribute;
import com.fennomex.bankfusion.utils.BPDiagramSyncObject;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a microflow diagram (a {@link BPDiagram} written with ObjectOutputStream, as
 * {@code PublishHelper} reads it), or step descriptors (a {@link Wrapper} each, as the publish and
 * stub generation jobs read {@code .asd} files), from a text description:
 *
 * <pre>
 * java -jar stubs/designer/target/stub-designer.jar &lt;description&gt; &lt;output .bfg or folder&gt;
 * </pre>
 *
 * One instruction per line; {@code #} starts a comment; indentation is free.
 * <ul>
 * <li>{@code microflow <publishId> [display name]}: the diagram's publish id (default: the output
 * file's name) and display name;</li>
 * <li>{@code steps <folder>}: a folder of step descriptors {@code <resourceId>.asd}, relative to the
 * description. The description's own folder and the stand-in server's {@code data/2} (beside this
 * program's folder) are always looked in;</li>
 * <li>{@code step <name> <resourceId>}: places the step after the step placed before it;</li>
 * <li>{@code in|out <tag> <DATATYPE>}: under a step, a user tag (input "019" or output "020", shown
 * as a text field) added to the placed step; under a descriptor, a tag of the descriptor (an optional last word is its default
 * value);</li>
 * <li>{@code map <step>.<tag> <tag>}: maps a tag of an earlier step (its output tag, else its input
 * tag) to a tag of this step (its input tag, else its output tag);</li>
 * <li>{@code after <step>}: links this step from that step instead of from the step placed before it
 * (repeat it for a merge point); the links of a step are its routes in the order they are made;</li>
 * <li>{@code loop <step>}: this step ends the loop that the earlier step starts;</li>
 * <li>{@code expression <expressionId> [<tag>:<parameter>]...}: under a ConditionalFatom, the
 * condition of its next route (the first route whose expression is true is taken), with the step's
 * tags passed to the expression's parameters;</li>
 * <li>{@code descriptor <resourceId>.<ext>}: a descriptor written to the output folder, e.g. a step
 * {@code .asd} or an expression {@code .exd};</li>
 * <li>{@code provider <class>}: under a descriptor, its code provider (property "299").</li>
 * </ul>
 */
public class StubDesigner {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final String EXPRESSION_LIST = "ExpressionBuilderArrayList";

    private final File baseFolder;

    private final List<File> stepFolders = new ArrayList<File>();

    private final BPDiagram diagram = new BPDiagram();

    private final Map<String, GraphFatom> placed = new LinkedHashMap<String, GraphFatom>();

    private final Map<String, Wrapper> descriptors = new LinkedHashMap<String, Wrapper>();

    private GraphFatom previous;

    private GraphFatom current;

    private final List<GraphFatom> after = new ArrayList<GraphFatom>();

    private Wrapper descriptor;

    private int lineNo;

    StubDesigner(File description) {
        baseFolder = description.getAbsoluteFile().getParentFile();
        stepFolders.add(baseFolder);
        File jar = new File(StubDesigner.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        stepFolders.add(new File(jar.getParentFile(), "../../server/data/2"));
    }

    /**
     * @param args the description file and the output: a .bfg file, or the folder for descriptors
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -jar stub-designer.jar <description> <output .bfg or folder>");
            System.exit(2);
        }
        File description = new File(args[0]);
        StubDesigner designer = new StubDesigner(description);
        try {
            designer.read(Files.readAllLines(description.toPath(), StandardCharsets.UTF_8));
            System.out.println(designer.write(new File(args[1])));
        } catch (IllegalArgumentException e) {
            System.err.println(description + ":" + designer.lineNo + ": " + e.getMessage());
            System.exit(1);
        }
    }

    void read(List<String> lines) throws IOException, ClassNotFoundException {
        for (String line : lines) {
            lineNo++;
            String text = line.indexOf('#') >= 0 ? line.substring(0, line.indexOf('#')) : line;
            String[] words = text.trim().split("\\s+");
            if (words[0].length() > 0) {
                instruction(words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        endStep();
    }

    private void instruction(String keyword, String[] args) throws IOException, ClassNotFoundException {
        if ("microflow".equals(keyword)) {
            diagram.setPropertyValue(BPDiagram.PUBLISH_ID, need(args, 1)[0]);
            diagram.setPropertyValue(BPDiagram.PUBLISH_DISPLAY_NAME,
                    args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : args[0]);
        } else if ("steps".equals(keyword)) {
            File folder = new File(need(args, 1)[0]);
            stepFolders.add(folder.isAbsolute() ? folder : new File(baseFolder, args[0]));
        } else if ("step".equals(keyword)) {
            endStep();
            need(args, 2);
            descriptor = null;
            current = new GraphFatom(readStep(args[1]), diagram);
            current.getFatom().setProperty(MetaDataEnum.PROP_NAME, args[0]);
            current.getBpStep().setProperty(MetaDataEnum.PROP_NAME, args[0]);
            diagram.addChild(current);
            placed.put(args[0], current);
        } else if ("descriptor".equals(keyword)) {
            endStep();
            String file = need(args, 1)[0];
            String id = file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file;
            descriptor = new MetaDataWrapper();
            descriptor.setProperty(MetaDataEnum.PROP_RESOURCE_ID, id);
            descriptor.setProperty(MetaDataEnum.PROP_NAME, id);
            descriptor.setProperty(MetaDataEnum.PROP_INPUT_TAGS, new Hashtable());
            descriptor.setProperty(MetaDataEnum.PROP_OUTPUT_TAGS, new Hashtable());
            descriptors.put(file, descriptor);
        } else if ("in".equals(keyword) || "out".equals(keyword)) {
            addTag("in".equals(keyword) ? MetaDataEnum.PROP_INPUT_TAGS : MetaDataEnum.PROP_OUTPUT_TAGS, need(args, 2));
        } else if ("provider".equals(keyword)) {
            descriptor().setProperty(MetaDataEnum.PROP_CODE_PROVIDER, need(args, 1)[0]);
        } else if ("map".equals(keyword)) {
            map(need(args, 2)[0], args[1]);
        } else if ("after".equals(keyword)) {
            step();
            after.add(placedStep(need(args, 1)[0]));
        } else if ("loop".equals(keyword)) {
            step().setPartner(placedStep(need(args, 1)[0]));
        } else if ("expression".equals(keyword)) {
            expression(need(args, 1));
        } else {
            throw new IllegalArgumentException("unknown instruction " + keyword);
        }
    }

    /** Links the step just described: from the steps named by "after", else from the one before it. */
    private void endStep() {
        if (current == null) {
            return;
        }
        if (after.isEmpty() && previous != null) {
            diagram.connect(previous, current);
        }
        for (GraphFatom from : after) {
            diagram.connect(from, current);
        }
        after.clear();
        previous = current;
        current = null;
    }

    private Wrapper readStep(String resourceID) throws IOException, ClassNotFoundException {
        for (File folder : stepFolders) {
            File file = new File(folder, resourceID + ".asd");
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    return (Wrapper) new ObjectInputStream(in).readObject();
                }
            }
        }
        throw new IllegalArgumentException("no step descriptor " + resourceID + ".asd in " + stepFolders);
    }

    private void addTag(String table, String[] args) {
        Attribute tag = new Attribute();
        tag.setProperty(MetaDataEnum.PROP_NAME, args[0]);
        tag.setProperty(MetaDataEnum.PROP_DISPLAY_NAME, args[0]);
        tag.setProperty(MetaDataEnum.PROP_DATATYPE, DataType.valueOf(args[1].toUpperCase()));
        tag.setProperty(MetaDataEnum.PROP_TAG_TYPE, table);
        if (descriptor != null) {
            if (args.length > 2) {
                tag.setProperty(MetaDataEnum.PROP_DEFAULT_VALUE, tag.getObjectFromString(args[2]));
            }
            ((Hashtable) descriptor.getProperty(table)).put(args[0], tag);
        } else {
            tag.setProperty(MetaDataEnum.PROP_USER_TAG, Boolean.TRUE);
            tag.setProperty(MetaDataEnum.PROP_UIDISPLAY_TYPE, UIDisplayType.TEXT);
            tags(step().getFatom(), table).put(args[0], tag);
            current.markTags();
        }
    }

    /** Maps a tag of an earlier step to a tag of this step: "022" of the source step, keyed by the source's unique key. */
    private void map(String source, String target) {
        int dot = source.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("a mapping's source is <step>.<tag>: " + source);
        }
        GraphFatom from = placedStep(source.substring(0, dot));
        Attribute sourceTag = tag(from, source.substring(dot + 1), MetaDataEnum.PROP_OUTPUT_TAGS, MetaDataEnum.PROP_INPUT_TAGS);
        Attribute targetTag = tag(step(), target, MetaDataEnum.PROP_INPUT_TAGS, MetaDataEnum.PROP_OUTPUT_TAGS);
        Hashtable mappings = (Hashtable) from.getFatom().getProperty(MetaDataEnum.PROP_MAPPINGS);
        ArrayList targets = (ArrayList) mappings.get(sourceTag.getUniqueKey());
        if (targets == null) {
            targets = new ArrayList();
            mappings.put(sourceTag.getUniqueKey(), targets);
        }
        targets.add(targetTag);
    }

    /** The next route's condition of a conditional step: an element of its ExpressionBuilderArrayList. */
    private void expression(String[] args) {
        Attribute list = tag(step(), EXPRESSION_LIST, MetaDataEnum.PROP_INPUT_TAGS, MetaDataEnum.PROP_INPUT_TAGS);
        if (!(list.getProperty(MetaDataEnum.PROP_DEFAULT_VALUE) instanceof ArrayList)) {
            list.setProperty(MetaDataEnum.PROP_DEFAULT_VALUE, new ArrayList());
        }
        ArrayList conditions = (ArrayList) list.getProperty(MetaDataEnum.PROP_DEFAULT_VALUE);
        Attribute condition = new Attribute();
        condition.setProperty(MetaDataEnum.PROP_NAME, "Expression_" + conditions.size());
        condition.setProperty(MetaDataEnum.PROP_DATATYPE, DataType.BOOLEAN);
        condition.setProperty(MetaDataEnum.PROP_EXPRESSION_ID, args[0]);
        condition.setProperty(MetaDataEnum.PROP_STEP_ID, current.getStepID());
        condition.setProperty(MetaDataEnum.PROP_TAG_TYPE, MetaDataEnum.PROP_INPUT_TAGS);
        Hashtable parameters = new Hashtable();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            if (pair.length != 2) {
                throw new IllegalArgumentException("an expression parameter is <tag>:<parameter>: " + args[i]);
            }
            String key = tag(current, pair[0], MetaDataEnum.PROP_INPUT_TAGS, MetaDataEnum.PROP_OUTPUT_TAGS).getUniqueKey();
            if (!parameters.containsKey(key)) {
                parameters.put(key, new ArrayList());
            }
            ((ArrayList) parameters.get(key)).add(pair[1]);
        }
        condition.setProperty(MetaDataEnum.PROP_MAPPINGS, parameters);
        conditions.add(condition);
    }

    private static Attribute tag(GraphFatom step, String name, String table, String otherTable) {
        Object tag = tags(step.getFatom(), table).get(name);
        if (tag == null) {
            tag = tags(step.getFatom(), otherTable).get(name);
        }
        if (!(tag instanceof Attribute)) {
            throw new IllegalArgumentException("step " + step.getFatom().getName() + " has no tag " + name);
        }
        return (Attribute) tag;
    }

    private static Hashtable tags(Wrapper fatom, String table) {
        if (!(fatom.getProperty(table) instanceof Hashtable)) {
            fatom.setProperty(table, new Hashtable());
        }
        return (Hashtable) fatom.getProperty(table);
    }

    private GraphFatom placedStep(String name) {
        GraphFatom step = placed.get(name);
        if (step == null) {
            throw new IllegalArgumentException("no step " + name + " placed before");
        }
        return step;
    }

    private GraphFatom step() {
        if (current == null) {
            throw new IllegalArgumentException("this instruction belongs under a step");
        }
        return current;
    }

    private Wrapper descriptor() {
        if (descriptor == null) {
            throw new IllegalArgumentException("this instruction belongs under a descriptor");
        }
        return descriptor;
    }

    private static String[] need(String[] args, int count) {
        if (args.length < count) {
            throw new IllegalArgumentException("expected " + count + " argument(s)");
        }
        return args;
    }

    /**
     * Writes the diagram to the .bfg file (its version one above the file's earlier one), or the
     * descriptors into the folder.
     *
     * @return what was written
     */
    String write(File output) throws IOException, ClassNotFoundException {
        if (!descriptors.isEmpty()) {
            output.mkdirs();
            for (Map.Entry<String, Wrapper> entry : descriptors.entrySet()) {
                try (OutputStream out = new FileOutputStream(new File(output, entry.getKey()))) {
                    ObjectOutputStream oos = new ObjectOutputStream(out);
                    oos.writeObject(entry.getValue());
                    oos.flush();
                }
            }
            return "Wrote " + descriptors.keySet() + " to " + output;
        }
        String name = output.getName().replaceFirst("\\.bfg$", "");
        if ("".equals(diagram.getPropertyValue(BPDiagram.PUBLISH_ID))) {
            diagram.setPropertyValue(BPDiagram.PUBLISH_ID, name);
            diagram.setPropertyValue(BPDiagram.PUBLISH_DISPLAY_NAME, name);
        }
        if (output.isFile()) {
            try (InputStream in = new FileInputStream(output)) {
                Object earlier = new ObjectInputStream(in).readObject();
                if (earlier instanceof BPDiagram) {
                    diagram.setPropertyValue(BPDiagram.VERSION, ((BPDiagram) earlier).getPropertyValue(BPDiagram.VERSION));
                }
            } catch (IOException e) {
                // not a diagram written with ObjectOutputStream: replaced
            }
        }
        BPDiagramSyncObject.writeBpDiagram(diagram, output.getPath());
        return "Wrote " + diagram + " version " + diagram.getPropertyValue(BPDiagram.VERSION) + " to " + output;
    }
}
