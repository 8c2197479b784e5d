/*
 * Builds a web form for compiling a WSDL document, given as an uploaded file or as a URL, and on
 * submission sends it with the chosen settings to the current server's WSDL compiler service.
 * processPage first assembles the controls and reads the request parameters, and compiles only
 * when the submitted action equals the compile action. A non-null output attachment replaces the
 * page with a download of the resulting archive; otherwise an error bean is added to the main
 * group and the form is shown again. getOutputBackends supplies the backend choices from the
 * plugin configuration.
 */
package com.ixretia.wasp.management.console.web.task.utils;

import com.garnetor.debug.Category;
import com.ixretia.wasp.management.console.web.config.WSDLCompilerConfiguration;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.Context;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Download;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.InputFile;
import com.ixretia.web.webbean.SelectOne;

import java.io.File;
import java.io.FileInputStream;

import org.garnetor.wasp.types.MessageAttachment;
import org.ixretia.wasp.management.services.wsdlc.CompilerSettings;
import org.ixretia.wasp.management.services.wsdlc.WSDLCompilerService;

/**
 * WSDL compiler utility page.
 *
 */
public class WSDLCompilerMainTask extends Utility {


    public static String ID = "utils.WSDLCompilerMainTask";
    /**
     * Logger used in processPage's catch block to record compile failures.
     */
    protected static Category cat = Category.getCategory(WSDLCompilerMainTask.class.getName());
    /**
     * Action name bound to the Compile button; processPage compares the submitted action parameter
     * with it to decide whether to compile.
     */
    public static final String PERFORM_COMPILE = "performCompile";

    public void processPage() throws WebException {
        super.processPage();
        form.setName(this.getClass().toString());
        //create compiler gui
        Group main = container.getMainGroup();
        // Multipart encoding is needed for the browser to send the uploaded WSDL file together
        // with the other fields.
        form.setEnctype("multipart/form-data");
        Group compilerGroup = new Group(context);
        compilerGroup.setName("compilerGroup");
        compilerGroup.setCaption("UT_WSDLCompiler");
        InputFile wsdlFile = new InputFile(context);
        wsdlFile.setCaption("UT_WSDLFile");
        wsdlFile.setName("wsdlFile");
        compilerGroup.addWebBean(wsdlFile);
        Input wsdlUrl = new Input(context);
        wsdlUrl.setCaption("UT_WSDLURL");
        wsdlUrl.setName("wsdlUrl");
        compilerGroup.addWebBean(wsdlUrl);
        SelectOne selectOne = new SelectOne(context);
        selectOne.setCaption("UT_OutputBackend");
        selectOne.setName("outputBackend");
        selectOne.setDefaultValue("java");
        String[] array = null;
        // A single java entry is used if getOutputBackends yields null; labels and values share
        // one array, so the text shown is also the value submitted.
        if((array = getOutputBackends(context)) == null) {
            array = new String[1];
            array[0] = "java";
        }
        selectOne.setLabels(array);
        selectOne.setValues(array);
        compilerGroup.addWebBean(selectOne);
        Input packageName = new Input(context);
        packageName.setCaption("Package name");
        packageName.setName("packageName");
        compilerGroup.addWebBean(packageName);
        SelectOne selectOneMode = new SelectOne(context);
        selectOneMode.setCaption("Generation mode");
        selectOneMode.setName("selectOneMode");
        selectOneMode.setDefaultValue("1");
        // Labels pair with the values below by index: interfaces submits 1, javabeans 2 and
        // structures 0, so the default of 1 selects interfaces.
        selectOneMode.setLabels(new String[]
                {
                    "interfaces", "javabeans", "structures"
                });
        selectOneMode.setValues(new String[]
                {
                    "1", "2", "0"
                });
        compilerGroup.addWebBean(selectOneMode);
        Control compile = new Control(context);
        compile.setLabel("UT_Compile");
        compile.setActionName(PERFORM_COMPILE);
        compilerGroup.addWebBean(compile);
        main.addWebBean(compilerGroup);
        String strBackend = null;
        String action = null;
        String url = null;
        String iFacePackage = null;
        boolean generateAllTypes = false;
        // Stays 0 when the request carries no mode parameter.
        int genetatingMode = 0;
        form.initialize(context, null);
        // Fields are read by the ids of their beans; the backend and action come from the context
        // parameters, while the URL and package come from the raw request.
        strBackend = context.getParams().getParameter(selectOne.getId());
        action = context.getParams().getParameter("action");
        url = request.getParameter(wsdlUrl.getId());
        iFacePackage = request.getParameter(packageName.getId());
        // An empty package field becomes null, so the settings carry no package rather than an
        // empty name.
        if("".equals(iFacePackage)) {
            iFacePackage = null;
        }
        generateAllTypes = true;
        // For example, choosing javabeans submits "2", which ends up as typesGeneratingMode 2.
        if(request.getParameter(selectOneMode.getId()) != null) {
            genetatingMode = Integer.parseInt(request.getParameter(selectOneMode.getId()));
        }
        if(PERFORM_COMPILE.equals(action)) {
            form.parse(context);
            // Keeps the chosen backend selected if the page is shown again after an error.
            selectOne.setValue(strBackend);
            File file = wsdlFile.getFile();
            CompilerSettings settings = new CompilerSettings();
            settings.outputBackends = strBackend;
            settings.iFacePackageName = iFacePackage;
            settings.generateAllTypes = generateAllTypes;
            settings.typesGeneratingMode = genetatingMode;
            try {
                // The result is checked for null in each branch before it is used.
                WSDLCompilerService compilerService = (WSDLCompilerService)dm.getCurrentServer().getApi(WSDLCompilerService.class, false);
                MessageAttachment attachout = new MessageAttachment();
                MessageAttachment attachin = new MessageAttachment();
                // An uploaded file takes precedence over the URL; the URL is used only when no
                // file was uploaded and the URL is non-empty.
                if(file != null) {
                    wsdlFile.setValue(file.getAbsolutePath());
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        attachin.setData(inputStream);
                        if(compilerService != null) {
                            compilerService.executeAttach(attachin, attachout, settings);
                        } else {
                            throw new Exception("WSDLCompilerService is null.");
                        }
                    } finally {
                        // The stream is closed even when compiling throws; in that case the
                        // deletion below is skipped, because the exception goes straight to the
                        // catch.
                        inputStream.close();
                    }
                    wsdlFile.deleteFile();
                } else if(url != null && url.length() != 0) {
                    if(compilerService != null) {
                        compilerService.executeUrl(url, attachout, settings);
                    } else {
                        throw new Exception("WSDLCompilerService is null.");
                    }
                } else {
                    ErrorBean error = new ErrorBean(context);
                    error.setErrorMessage("UT_WSDLFileAndUrlIsNotSpecified");
                    main.addWebBean(error);
                    // Clearing the output skips the download step, so the page is redrawn with the
                    // error.
                    attachout = null;
                }

                //process generated stuff
                if(attachout != null) {
                    java.io.InputStream data = attachout.getData();
                    context.setLAF(1);
                    // The page is cleared so that the download bean is its only content, and
                    // initialize then streams the compiled data as output.jar; the return skips
                    // the final form initialization.
                    context.getPage().clear();
                    //if success, download output archive
                    Download download = new Download(context);
                    download.setContentType("application/java-archive");
                    download.setFileName("output.jar");
                    context.getPage().addWebBean(download);
                    download.initialize(context, data);
                    return;
                }
            } catch(Exception e) {
                cat.error(e);
                // The exception is shown in the main group, and the form is initialized again
                // below.
                ErrorBean error = new ErrorBean(context);
                error.setException(e);
                main.addWebBean(error);
            }
        }
        // Reached on a first display, on a non-compile action, when neither file nor URL was
        // given, or after an error.
        form.initialize(context, null);
    }

    /**
     * Reads the wsdlc_web plugin configuration and returns the type of each configured backend, in
     * configuration order. It throws WebException when the OutputBackends section or its Backend
     * list is missing, so a null is never returned; an empty Backend list yields an empty array.
     */
    public static String[] getOutputBackends(final Context context) throws WebException{
        String[] array = null;
        WSDLCompilerConfiguration config = (WSDLCompilerConfiguration)context.getWebConfigurator().getPluginConfiguration("wsdlc_web", com.ixretia.wasp.management.console.web.config.WSDLCompilerConfiguration.class);
        WSDLCompilerConfiguration.WsdlCompiler.OutputBackends outputBackends = config.getWsdlCompiler().getOutputBackends();
        if(outputBackends == null) {
            throw new WebException("OutputBackends section is not defined in config.");
        }
        WSDLCompilerConfiguration.WsdlCompiler.Backend[] backends = config.getWsdlCompiler().getOutputBackends().getBackend();
        if(backends == null) {
            throw new WebException("Backend subsection is not defind in config.");
        }
        // One slot per configured backend, so the indexes of the array match those of the
        // configuration.
        array = new String[backends.length];
        for(int i = 0; i < backends.length; ++i) {
            WSDLCompilerConfiguration.WsdlCompiler.Backend backend = backends[i];
            array[i] = backend.getType();
        }
        return array;
    }
}
