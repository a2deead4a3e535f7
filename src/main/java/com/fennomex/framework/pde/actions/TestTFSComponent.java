/*
 * Starts a tester class in a separate JVM for a named TFS component and forwards the process
 * output to listeners. run logs java.library.path at debug level and calls runTester. runTester
 * resolves the log4j config path from the plugin and takes the VM and class path of the default
 * environment project, falling back to the default VM. It appends the project's own runtime class
 * path, then launches testerClass with the component name and config path as program arguments.
 * Failures are logged and not rethrown.
 */
package com.fennomex.framework.pde.actions;

import com.fennomex.bankfusion.bpdesigner.util.BPDUtil;
import com.fennomex.bankfusion.utils.Tracer;
import com.fennomex.framework.pde.FennomexPDEPlugin;
import com.fennomex.framework.pde.util.ConfigurationManager;
import com.fennomex.framework.pde.util.StreamListener;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.action.Action;

public class TestTFSComponent extends Action
{
  public static final String cvsRevision = "$Revision: 1.6 $";  
  static {
      Tracer.register(cvsRevision);
  }
  private static final transient Log logger = LogFactory.getLog(TestTFSComponent.class.getName());
  private IJavaProject javaProject;
  private String tfsComponentName; 
  private String testerClass; 
  
  /**
   * The project supplies the runtime class path, tfsComponentName is the first program argument
   * and testerClass is the main class to launch.
   */
  public TestTFSComponent(IJavaProject javaProject, String tfsComponentName, String testerClass)
  {
    super();
    this.javaProject = javaProject;
    this.tfsComponentName = tfsComponentName;
    this.testerClass = testerClass;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.IAction#run()
   */
  public void run()
  {
    if (logger.isDebugEnabled()) {
        logger.debug("Printing current system property java.library.path = " + System.getProperty("java.library.path"));  
    }
    runTester();
  }
  
  @SuppressWarnings("unchecked")
  private void runTester() {
      try {
          String log4jconfiglocation = "";
          String remainingPath = "/config/tfswb.log4j.conf";         
          // Resolves the log4j configuration file inside the plugin; the same path is passed as a
          // program argument and as the log4j.configuration VM property.
          log4jconfiglocation = BPDUtil.getPath("com.fennomex.framework.pde", 
        		  								"com.fennomex.framework.pde" , remainingPath);
          IVMInstall vmInstall = null;
          String[] envClassPath = null;
          
          try {
              IJavaProject envProject = FennomexPDEPlugin.getDefaultEnvProject(javaProject);
              vmInstall = JavaRuntime.getVMInstall(envProject);
              envClassPath = JavaRuntime.computeDefaultRuntimeClassPath(envProject);
          } catch (IOException e) {
              logger.error("", e);   
          }
          
          if (vmInstall == null) {
              vmInstall = JavaRuntime.getDefaultVMInstall();
          }
          IVMRunner vmRunner = vmInstall.getVMRunner(ILaunchManager.RUN_MODE);
          if (vmRunner != null) {
              String[] classPath = null;
              String[] projclassPath = null;
              projclassPath = JavaRuntime.computeDefaultRuntimeClassPath(javaProject);

              // The environment entries come first, then the project entries. For example, 3
              // environment entries and 2 project entries give 5, with the project entries at
              // indexes 3 and 4.
              if(envClassPath != null && projclassPath != null)
              {
              	classPath = new String[ envClassPath.length + projclassPath.length];

               if (envClassPath.length > 0)
                  System.arraycopy(envClassPath, 0, classPath, 0, envClassPath.length);

               if (projclassPath.length > 0)
                  System.arraycopy(projclassPath, 0, classPath, envClassPath.length, projclassPath.length);
              }
              if(classPath != null) {
	              if(logger.isDebugEnabled()) {
	                  logger.debug("Running ... " + "com.fennomex.framework.pde.tester.SWTFatomTester " + 
	                      ConfigurationManager.getConfigurationManager().getSwtLibraryLocation() + " " +  tfsComponentName);
					logger.debug("With classpath = ");
	                  for (int i = 0; i < classPath.length; i++) {
	                  	  logger.debug (classPath[i] + ";");
	                  }
	              }
                  VMRunnerConfiguration vmConfig = new VMRunnerConfiguration(testerClass,
						classPath);
                  vmConfig.setProgramArguments(
                      new String[] { tfsComponentName, log4jconfiglocation});
                  // The SWT library location is passed unchanged as the first VM argument. The
                  // logging properties point commons-logging at Log4J with the config file above.
                  String[] vmArgs = 
                      { ConfigurationManager.getConfigurationManager().getSwtLibraryLocation(),
                      "-Dorg.apache.commons.logging.LogFactory=org.apache.commons.logging.impl.LogFactoryImpl",
                      "-Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.Log4JLogger",
                      "-Dlog4j.configuration=file:" + log4jconfiglocation};
                  vmConfig.setVMArguments(vmArgs);
				  ILaunch launch = new Launch(null, ILaunchManager.RUN_MODE, null);
				  // Run with a null progress monitor, on a Launch created without a launch
				  // configuration.
				  vmRunner.run(vmConfig, launch, null);
				
				  for (int i = 0; i < launch.getProcesses().length; i++) {
					  IProcess proc = launch.getProcesses()[i];
					  if (logger.isDebugEnabled()) {
					  	logger.debug( proc.getLabel());
					  }
					  // Each process started by the launch gets its error and output streams sent
					  // to StreamListener instances.
					  proc.getStreamsProxy().getErrorStreamMonitor().addListener(new StreamListener());
					  proc.getStreamsProxy().getOutputStreamMonitor().addListener(new StreamListener());
				  }
              }
          }
      } catch (Exception e) {
          logger.error("", e);   
      }

  }
}
