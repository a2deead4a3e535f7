/*
 * Publishes a Java project to the server configured for its environment project. run() first makes
 * sure the environment's fatom.properties maps the component's short name to its full name. If
 * that entry is new, it rewrites the file, rebuilds a properties.jar from the plugin's base jar
 * with the updated file inside, and uploads it. It then jars the project's bin folder into a jar
 * named after the project and uploads that too. Uploads go through ftptoserver, which runs an
 * external script using settings from the EnvConfigurationManager that run() stores in ecm, so ecm
 * must be set before any upload.
 */
package com.fennomex.framework.pde.actions;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.internal.ui.dialogs.LoginDialog;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.util.ConfigurationManager;
import com.fennomex.framework.pde.util.EnvConfigurationManager;
import com.fennomex.framework.utils.JarMaker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

/**
*
* Action to publish a TFS component to the server
*
*
*/
public class PublishTFSComponent extends Action {
  public static final String cvsRevision = "$Revision: 1.7 $";
  /**
   * Set during run() to the plugin's lib/server/properties.jar path, the base jar copied into the
   * rebuilt properties.jar.
   */
  String tfsBasePropLocation = "";

  static {
    Tracer.register(cvsRevision);
  }

  private static final transient Log logger = LogFactory.getLog(PublishTFSComponent.class.getName());

  private IJavaProject javaProject;

  private String tfsComponentName;

  /**
   * Created at the start of each run() from the environment project; ftptoserver does nothing
   * while it is null.
   */
  private EnvConfigurationManager ecm = null;

  private Shell parentshell;

  public PublishTFSComponent(IJavaProject javaProject, String tfsComponentName, Shell parent) {
    this.javaProject = javaProject;
    this.tfsComponentName = tfsComponentName;
    this.parentshell = parent;
  }

  protected PublishTFSComponent() {
    super();
  }

  protected PublishTFSComponent(String name) {
    super(name);
  }

  protected PublishTFSComponent(String name, ImageDescriptor image) {
    super(name, image);
  }

  /*
   * @see IAction#run()
   */
  public void run() {
    try {
      IJavaProject envProject = FennomexPDEPlugin.getDefaultEnvProject(javaProject);
      ecm = new EnvConfigurationManager(envProject);
      IFile propResource = envProject.getProject().getFile("importedjars/fatom.properties");
      Properties fatomprop = new Properties();

      InputStream propStream = propResource.getContents();
      try {
        fatomprop.load(propStream);
      } finally {
        // Closed in finally so the workspace file's stream is released even when loading fails.
        propStream.close();
      }

      Enumeration enumeration = fatomprop.keys();
      StringTokenizer st = new StringTokenizer(tfsComponentName, ".");
      String fatomname = tfsComponentName;

      // The short name is the last dot-separated token, e.g. com.x.PaymentComp gives PaymentComp;
      // a name without dots is used whole.
      while (st.hasMoreTokens()) {
        fatomname = st.nextToken();
      }

      Hashtable logindata = new Hashtable();

      String servername = ecm.getVariable("Server");

      LoginDialog ld = new LoginDialog(parentshell, "FTP Login " + servername, logindata);

      ld.open();

      // Without OK in the login dialog, the upload uses anonymous with an empty password.
      String username = "anonymous";
      String password = "";

      if (ld.getIsOkPressed()) {
        username = (String) logindata.get("username");
        password = (String) logindata.get("password");
      }

      StringBuffer sb = new StringBuffer();
      boolean alreadythere = false;

      // The file is rebuilt from the loaded entries as plain key=value lines in the hash order of
      // Properties, so the original layout, comments and escaping are not kept.
      while (enumeration.hasMoreElements()) {
        Object key = enumeration.nextElement();
        Object value = fatomprop.get(key);
        if (logger.isDebugEnabled())
          logger.debug(propResource.getName() + " : " + key + " = " + value);
        sb.append(key + "=" + value + "\n");
        // Only a value equal to the full component name counts as registered; a matching key with
        // another value is just logged, and a second line with the same key is appended.
        if (value.toString().equals(tfsComponentName)) {
          alreadythere = true;
        } else
          if (key.toString().equals(fatomname)) {
            if (logger.isDebugEnabled())
              logger.debug("Property already there !");
          }
      }

      if (!alreadythere) {
        sb.append(fatomname + "=" + tfsComponentName + "\n");
        ByteArrayInputStream bais = new ByteArrayInputStream(sb.toString().getBytes());

        // force=true writes even if the workspace is out of sync with disk; keepHistory=true keeps
        // the old contents in local history.
        propResource.setContents(bais, true, true, null);
        bais.close();

        ConfigurationManager cm = ConfigurationManager.getConfigurationManager();
        IFolder folder = javaProject.getProject().getFolder("bin");
        String wsloc = folder.getWorkspace().getRoot().getLocation().toOSString();
        String binloc = wsloc + folder.getFullPath().toOSString();
        String jarloc =
          wsloc
            + javaProject.getProject().getFullPath().toOSString()
            + File.separator
            + "properties.jar";
        if (logger.isDebugEnabled())
          logger.debug("Exporting properties.jar in " + jarloc);

        Hashtable manifests = new Hashtable();
        String remainingPath = "/lib/server/properties.jar";

        tfsBasePropLocation =
          BPDUtil.getPath("com.fennomex.framework.pde", "com.fennomex.framework.pde", remainingPath);

        // The base jar's manifest, when present, is passed to the new jar so it is written first;
        // every other entry is copied by name.
        JarInputStream jis = new JarInputStream(new FileInputStream(tfsBasePropLocation));
        Manifest manifest = jis.getManifest();
        JarOutputStream jos =
          manifest != null
            ? new JarOutputStream(new FileOutputStream(jarloc), manifest)
            : new JarOutputStream(new FileOutputStream(jarloc));
        JarEntry jent = jis.getNextJarEntry();

        while (jent != null) {
          byte[] bytes = new byte[1024];
          BufferedInputStream bis;

          // the updated fatom.properties replaces the one in the base jar
          if (jent.getName().equals("fatom.properties")) {
            // For fatom.properties the entry data comes from the just-updated workspace file
            // instead of the base jar.
            bis = new BufferedInputStream(propResource.getContents());
          } else {
            bis = new BufferedInputStream(jis);
          }

          jos.putNextEntry(new JarEntry(jent.getName()));

          int i = bis.read(bytes, 0, 1024);

          while (i > 0) {
            jos.write(bytes, 0, i);
            i = bis.read(bytes, 0, 1024);
          }

          // Only the workspace stream is closed here; closing the wrapper around jis would close
          // the jar still being read.
          if (jent.getName().equals("fatom.properties")) {
            bis.close();
          }
          jos.closeEntry();
          jent = jis.getNextJarEntry();
        }

        jis.close();
        jos.close();
        if (logger.isDebugEnabled())
          logger.debug("FTPing " + jarloc);
        ftptoserver(jarloc, username, password);
      }
      // This part runs whether or not fatom.properties changed, so every publish uploads a fresh
      // project jar, e.g. workspace/MyProj/MyProj.jar built from workspace/MyProj/bin.
      IFolder folder = javaProject.getProject().getFolder("bin");
      String wsloc = folder.getWorkspace().getRoot().getLocation().toOSString();
      String binloc = wsloc + folder.getFullPath().toOSString();
      String jarloc =
        wsloc
          + javaProject.getProject().getFullPath().toOSString()
          + File.separator
          + javaProject.getElementName()
          + ".jar";

      if (logger.isDebugEnabled())
        logger.debug("Creating jar for " + binloc + "in the jar file " + jarloc);

      JarMaker jm = new JarMaker();

      if (jm.makeJar(jarloc, binloc)) {
        if (logger.isDebugEnabled())
          logger.debug("Jar created sucessfuly");
        ftptoserver(jarloc, username, password);
      }
    } catch (Exception e) {
      logger.error("", e);
      MessageDialog.openError(parentshell, "Publish " + tfsComponentName, "Publishing failed: " + e.getMessage());
    }
  }

  /**
   * Builds the command from FTPScriptName split on whitespace, then user@server, password,
   * destination and jar path; e.g. script sh put.sh, user dev, server host1 gives sh put.sh
   * dev@host1 followed by the password, destination and jar.
   */
  private void ftptoserver(String jarloc, String username, String password) {

    if (ecm != null) {
      String servername = ecm.getVariable("Server");
      String scriptName = ecm.getVariable("FTPScriptName");
      String dest = ecm.getVariable("AppServerClassesLocation");
      List cmdList = new ArrayList();
      StringTokenizer scriptTokens = new StringTokenizer(scriptName);
      while (scriptTokens.hasMoreTokens()) {
        cmdList.add(scriptTokens.nextToken());
      }
      cmdList.add(username.trim() + "@" + servername);
      cmdList.add(password.trim());
      cmdList.add(dest);
      cmdList.add(jarloc);
      String[] cmd = (String[]) cmdList.toArray(new String[cmdList.size()]);

      try {
        // Runs with the filesystem root as working directory; its output is discarded, so the
        // script never blocks on a full pipe. waitFor() blocks the calling thread until it exits.
        Process p = new ProcessBuilder(cmd).directory(new File(File.separator))
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();

        int ret = p.waitFor();
        // A non-zero exit is only logged; the caller is not told the upload failed.
        if (ret != 0) {
          logger.error("FTP script exited with code " + ret + " for " + jarloc);
        }

      } catch (Exception e) {
        logger.error("Error While ftp ", e);
      }
    }
  }
}
