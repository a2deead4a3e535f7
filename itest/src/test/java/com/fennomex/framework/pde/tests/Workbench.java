package com.fennomex.framework.pde.tests;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * The one workbench of a test run, for the tests that need one (a display is needed: xvfb-run in CI). The
 * first call starts it on its own UI thread; it runs until OsgiTestRunner calls {@link #stop()} before the
 * framework stops.
 */
public final class Workbench {
    private static Display display;

    private static ServiceRegistration<IApplicationContext> application;

    private Workbench() {
    }

    /** Runs the job on the UI thread of the workbench, started on first use, and returns its result. */
    public static <T> T sync(Callable<T> job) throws Exception {
        start();
        if (Thread.currentThread() == display.getThread()) {
            return job.call();
        }
        Object[] result = new Object[2];
        display.syncExec(() -> {
            try {
                result[0] = job.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        }
        if (result[1] instanceof Error) {
            throw (Error) result[1];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Runs the job on the UI thread of the workbench. */
    public static void run(Runnable job) throws Exception {
        sync(() -> {
            job.run();
            return null;
        });
    }

    /** The first control of a type (and text, if given) in a composite's tree, depth first. */
    public static <T extends Control> T find(Composite composite, Class<T> type, String text) {
        for (Control child : composite.getChildren()) {
            if (type.isInstance(child) && (text == null || text.equals(child instanceof Label ? ((Label) child).getText()
                    : child instanceof Button ? ((Button) child).getText() : null))) {
                return type.cast(child);
            }
            T found = child instanceof Composite ? find((Composite) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static synchronized void start() throws Exception {
        if (display != null) {
            return;
        }
        if (System.getenv("DISPLAY") == null) {
            throw new IllegalStateException("needs a display: run the build under xvfb-run -a");
        }
        // the workbench reads its arguments from the running application, which the test bundle is here
        Bundle self = FrameworkUtil.getBundle(Workbench.class);
        self.start(Bundle.START_TRANSIENT);
        application = self.getBundleContext().registerService(IApplicationContext.class, new TestApplication(), null);
        CountDownLatch started = new CountDownLatch(1);
        Display[] created = new Display[1];
        Thread ui = new Thread(() -> {
            created[0] = PlatformUI.createDisplay();
            PlatformUI.createAndRunWorkbench(created[0], new WorkbenchAdvisor() {
                @Override
                public String getInitialWindowPerspectiveId() {
                    return "org.eclipse.ui.resourcePerspective";
                }

                @Override
                public void postStartup() {
                    started.countDown();
                }
            });
            created[0].dispose();
        }, "workbench UI");
        ui.setDaemon(true);
        ui.start();
        if (!started.await(5, TimeUnit.MINUTES)) {
            throw new IllegalStateException("the workbench did not start");
        }
        display = created[0];
    }

    /** Closes the workbench, if a test started it. */
    public static synchronized void stop() throws Exception {
        if (display == null) {
            return;
        }
        Thread ui = display.getThread();
        display.syncExec(() -> PlatformUI.getWorkbench().close());
        ui.join(60000);
        application.unregister();
        display = null;
    }

    /** The application context of a run without an application: no arguments, no branding. */
    private static class TestApplication implements IApplicationContext {
        private final Map<String, Object> arguments = new HashMap<>(Map.of(APPLICATION_ARGS, new String[0]));

        public Map getArguments() {
            return arguments;
        }

        public void applicationRunning() {
        }

        public String getBrandingApplication() {
            return null;
        }

        public String getBrandingName() {
            return null;
        }

        public String getBrandingDescription() {
            return null;
        }

        public String getBrandingId() {
            return null;
        }

        public String getBrandingProperty(String key) {
            return null;
        }

        public Bundle getBrandingBundle() {
            return null;
        }

        public void setResult(Object result, IApplication application) {
        }
    }
}
