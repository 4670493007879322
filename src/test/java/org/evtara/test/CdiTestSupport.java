package org.evtara.test;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.spi.AlterableContext;
import javax.enterprise.context.spi.Contextual;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Extension;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.jboss.weld.resources.ClassLoaderResourceLoader;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.primefaces.context.RequestContext;

/**
 * Runs the beans as the program wires them, in Weld SE: one view for the whole container, the
 * store on a data file of its own, and a faces context that collects the messages shown.
 */
public class CdiTestSupport {

    /**
     * The view scope: one instance of each view-scoped bean while the container runs.
     */
    public static class ViewContext implements AlterableContext {

        private final Map<Contextual<?>, Object> instances = new HashMap<>();

        @Override
        public Class<? extends Annotation> getScope() {
            return ViewScoped.class;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(Contextual<T> contextual, CreationalContext<T> creationalContext) {
            T instance = (T) instances.get(contextual);
            if (instance == null && creationalContext != null) {
                instance = contextual.create(creationalContext);
                instances.put(contextual, instance);
            }
            return instance;
        }

        @Override
        public <T> T get(Contextual<T> contextual) {
            return get(contextual, null);
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void destroy(Contextual<?> contextual) {
            instances.remove(contextual);
        }
    }

    /**
     * Registers the view scope in place of the faces implementation's, which needs a real view.
     */
    public static class ViewExtension implements Extension {

        void afterBeanDiscovery(@Observes AfterBeanDiscovery afterBeanDiscovery) {
            afterBeanDiscovery.addContext(new ViewContext());
        }
    }

    private static FacesContext facesContext;

    /**
     * Starts a container over the application's beans; the store uses a new data file unless
     * one was set already in this JVM.
     */
    public static WeldContainer startContainer() throws IOException {
        if (System.getProperty("evtara.data.file") == null) {
            File dataFile = new File(Files.createTempDirectory("evtara-test").toFile(), "data.xml");
            System.setProperty("evtara.data.file", dataFile.getPath());
        }
        mockFacesContext();
        ClassLoader classLoader = CdiTestSupport.class.getClassLoader();
        return new Weld().disableDiscovery()
                .setResourceLoader(new ClassLoaderResourceLoader(classLoader) {
                    @Override
                    public Collection<URL> getResources(String name) {
                        List<URL> result = new ArrayList<>();
                        for (URL url : super.getResources(name)) {
                            if (!(name.endsWith("javax.enterprise.inject.spi.Extension") && url.toString().contains("jakarta.faces"))) {
                                result.add(url);
                            }
                        }
                        return result;
                    }
                })
                .addExtension(new ViewExtension())
                .addPackages(true, org.evtara.base.BaseModule.class, org.evtara.client.support.Mts.class,
                        org.evtara.lookup.TemplateIdentifierDTOList.class, org.evtara.section.cda.template.TemplateIdentifierMGR.class,
                        org.evtara.section.cda.group.CdaDocumentGroupMGR.class, org.evtara.section.cda.document.CdaGroupCdaRelMGR.class,
                        org.evtara.section.cda.testcase.CdaTestCaseMGR.class, org.evtara.section.cds.code.CdsCodeGeneralMGR.class,
                        org.evtara.util.cda.CdaUtils.class,
                        org.evtara.section.rule.dslresource.DslResourceMGR.class, org.evtara.section.rule.dsresourcevarname.DslResourceVarNameMGR.class,
                        org.evtara.section.cds.cdslist.CdsListMGR.class, org.evtara.section.rule.rule.RuleMGR.class)
                .initialize();
    }

    /**
     * A faces context with a request context, so that messages and updates can be seen.
     */
    public static FacesContext mockFacesContext() {
        facesContext = mock(FacesContext.class);
        when(facesContext.getAttributes()).thenReturn(new HashMap<>());
        Setter.set(facesContext);
        RequestContext.setCurrentInstance(mock(RequestContext.class), facesContext);
        return facesContext;
    }

    /**
     * The messages shown since the faces context was made.
     */
    public static List<FacesMessage> getMessages() {
        ArgumentCaptor<FacesMessage> captor = ArgumentCaptor.forClass(FacesMessage.class);
        Mockito.verify(facesContext, Mockito.atLeast(0)).addMessage(Mockito.any(), captor.capture());
        return captor.getAllValues();
    }

    private abstract static class Setter extends FacesContext {

        static void set(FacesContext context) {
            setCurrentInstance(context);
        }
    }
}
