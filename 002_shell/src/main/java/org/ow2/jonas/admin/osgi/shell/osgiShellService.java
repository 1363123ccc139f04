/*
 * Exposes a shell command service as an iPOJO component: each command string goes through command
 * to a ShellPlugin, which runs it against the stored BundleContext and returns text. The plugin is
 * created in doStart from the bundle context given to the constructor, so command needs doStart to
 * have run first, or sp is still null. Each field access and each call to start, stop or command
 * checks a per-member flag and, when an InstanceManager registered that member, goes through its
 * onGet, onSet, onEntry, onExit or onError hooks instead.
 */
package org.ow2.jonas.admin.osgi.shell;

import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Invalidate;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.ServiceProperty;
import org.apache.felix.ipojo.annotations.Validate;
import org.osgi.framework.BundleContext;
import org.ow2.kerneos.core.service.KerneosSimpleService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

@Component
@Instantiate
@Provides
public class osgiShellService implements KerneosSimpleService, Pojo {

    /**
     * Stays null when the public constructor is used, and then every flag stays false.
     */
    private InstanceManager __IM;

    /**
     * Field id (java.lang.String)
     */
    @ServiceProperty(name=("kerneos-service-id"),value=("shellService"))
    private String id;

    /**
     * Field bc (org.osgi.framework.BundleContext)
     */
    BundleContext bc;

    /**
     * Field sp (org.ow2.jonas.admin.osgi.shell.ShellPlugin)
     */
    ShellPlugin sp;

    public static Log logger = LogFactory.getLog(osgiShellService.class);

    /**
     * Method getIdValue()
     */
    String getIdValue() {
        // With no manager, or when "id" is not registered, the field is read directly; otherwise
        // the manager supplies the value.
        if(!__IM_id) {
            return this.id;
        }
        return (String) __IM.onGet(this, "id");
    }
    /**
     * Method setIdValue()
     */
    void setIdValue(String id) {
        if(!__IM_id) {
            this.id = id;
        } else {
            __IM.onSet(this, "id", id);
        }
    }
    /**
     * Method getBcValue()
     */
    BundleContext getBcValue() {
        if(!__IM_bc) {
            return this.bc;
        }
        return (BundleContext) __IM.onGet(this, "bc");
    }
    /**
     * Method setBcValue()
     */
    void setBcValue(BundleContext bc) {
        if(!__IM_bc) {
            this.bc = bc;
        } else {
            __IM.onSet(this, "bc", bc);
        }
    }
    /**
     * Method getSpValue()
     */
    ShellPlugin getSpValue() {
        if(!__IM_sp) {
            return this.sp;
        }
        return (ShellPlugin) __IM.onGet(this, "sp");
    }
    /**
     * Method setSpValue()
     */
    void setSpValue(ShellPlugin sp) {
        if(!__IM_sp) {
            this.sp = sp;
        } else {
            __IM.onSet(this, "sp", sp);
        }
    }

    /*** Constructor ***/
    public osgiShellService(BundleContext bundleContext) {
        this(null, bundleContext);
    }

    private osgiShellService(InstanceManager __IManager, BundleContext bundleContext) {
        // Runs first so the registration flags are set before any setter decides whether to go
        // through the manager.
        setInstanceManager(__IManager);
        // Both fields are cleared before bc is assigned, so sp stays null until doStart creates
        // the plugin.
        setBcValue(null);
        setSpValue(null);
        setBcValue(bundleContext);
    }

    /**
     * Method start()
     */
    private boolean __IM_start; 
    private void start() {
        if(!__IM_start) {
            doStart( );
        } else {
		    // The manager sees the entry, then either a normal exit with a null result or the
		    // thrown error, which is rethrown unchanged.
		    try {
		        Object result = null;
                __IM.onEntry(this, "start", new Object[] { });
                doStart();
                result = null;
                __IM.onExit(this, "start", result);
            } catch(Throwable e){
                __IM.onError(this, "start", e);
                throw e;
            }
        }
    }
    /**
     * Method doStart()
     */
    @Validate
    private void doStart() {
        logger.debug("");
        // Uses the context set in the constructor; a later doStart replaces any earlier plugin.
        setSpValue(new ShellPlugin(getBcValue()));
    }

   /**
     * Method stop()
     */
    private boolean __IM_stop; 
    private void stop() {
        if(!__IM_stop) {
            doStop( );
        } else {
		    try {
		        Object result = null;
                __IM.onEntry(this, "stop", new Object[] { });
                doStop();
                result = null;
                __IM.onExit(this, "stop", result);
            } catch(Throwable e){
                __IM.onError(this, "stop", e);
                throw e;
            }
        }
    }
    /**
     * Method doStop()
     */
    @Invalidate
    private void doStop() {
        logger.debug("");
    }

    /**
     * Method command(java.lang.String)
     */
    private boolean __IM_command; 
    public java.lang.String command(String s) {
        if(!__IM_command) {
            return doCommand(s);
        } else {
            try {
                Object result = null;
                // The method key is the name joined to the parameter type by '$', with dots turned
                // to underscores, matching the entry checked in setInstanceManager.
                __IM.onEntry(this, "command$java_lang_String", new Object[] { s});
                java.lang.String result_1 = doCommand(s);
                result = result_1;
                __IM.onExit(this, "command$java_lang_String", result);
                return result_1;
            } catch(Throwable e){
                __IM.onError(this, "command$java_lang_String", e);
                throw e;
            }
        }
    }
    private java.lang.String doCommand(String s) {
        // The same bundle context given to the plugin's constructor is passed again with each
        // command.
        return this.getSpValue().command(s, this.getBcValue());
    }

    private boolean __IM_id;
    private boolean __IM_sp;
    private boolean __IM_bc;

    private void setInstanceManager(InstanceManager __IManager) {
        // A null manager leaves all flags false, so fields and methods are used directly.
        if(__IManager == null) {
            return;
        }
        __IM = __IManager;
        // A null set registers nothing; a set holding only "sp", for example, routes sp reads and
        // writes through the manager while id and bc stay direct.
        java.util.Set registredFields = __IM.getRegistredFields();
        if(registredFields != null) {
            if(registredFields.contains("id")) {
                __IM_id = true;
            }
            if(registredFields.contains("sp")) {
                __IM_sp = true;
            }
            if(registredFields.contains("bc")) {
                __IM_bc = true;
            }
        }

        java.util.Set registredMethods = __IM.getRegistredMethods();
        if(registredMethods != null) {
            if(registredMethods.contains("start")) {
                __IM_start = true;
            }
            if(registredMethods.contains("stop")) {
                __IM_stop = true;
            }
            if(registredMethods.contains("command$java_lang_String")) {
                __IM_command = true;
            }
        }
    }

    /**
     * Null for an instance made through the public constructor.
     */
    public org.apache.felix.ipojo.ComponentInstance getComponentInstance() {
        return __IM;
    }
}
