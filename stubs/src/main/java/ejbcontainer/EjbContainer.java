// Stand-in for an outside EJB container with its JNDI naming service and ORB: a plain in-memory
// container. Stateless session beans are deployed under a JNDI name; their home (a proxy of the
// home interface) creates remote objects (proxies of the remote interface) whose business
// methods go to the bean. The naming service is an initial context factory over one map, and
// the ORB's narrow is a type check. As a server module it deploys the stateless session beans
// its section names, e.g.
//   <module class="ejbcontainer.EjbContainer">
//     <stateless jndiName="ejb/Echo" home="HOME" remote="REMOTE" ejbClass="BEAN"/>
//   </module>
// and, while it runs, is the default naming service and ORB (unless system properties name others).
package ejbcontainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.rmi.CORBA.PortableRemoteObjectDelegate;

public class EjbContainer implements org.garnetor.wasp.Module {
    private static final Map names = new HashMap();
    private final java.util.List deployed = new java.util.ArrayList();
    private final java.util.List properties = new java.util.ArrayList();

    public void load(org.garnetor.config.Configurable config) throws org.garnetor.wasp.WaspInternalException {
        String[][] defaults = {{Context.INITIAL_CONTEXT_FACTORY, NamingFactory.class.getName()},
                {"javax.rmi.CORBA.PortableRemoteObjectClass", RemoteObjects.class.getName()}};
        for (int i = 0; i < defaults.length; i++)
            if (System.getProperty(defaults[i][0]) == null) {
                System.setProperty(defaults[i][0], defaults[i][1]);
                properties.add(defaults[i][0]);
            }
        org.w3c.dom.NodeList beans = config.getConfigElement().getElementsByTagName("stateless");
        for (int i = 0; i < beans.getLength(); i++) {
            org.w3c.dom.Element b = (org.w3c.dom.Element) beans.item(i);
            try {
                // The bean is made with its public no-argument constructor and nothing more.
                // Unlike an EJB container, this never calls setSessionContext or ejbCreate, and
                // this one instance serves every remote object, so calls from several threads can
                // run on it at once.
                deployStateless(b.getAttribute("jndiName"), Class.forName(b.getAttribute("home")),
                        Class.forName(b.getAttribute("remote")),
                        Class.forName(b.getAttribute("ejbClass")).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new org.garnetor.wasp.WaspInternalException("Cannot deploy EJB " + b.getAttribute("jndiName") + ": " + e, e);
            }
            deployed.add(b.getAttribute("jndiName"));
        }
    }

    public void init() {
    }

    public void destroy() {
        for (int i = 0; i < deployed.size(); i++)
            undeploy((String) deployed.get(i));
        for (int i = 0; i < properties.size(); i++)
            System.clearProperty((String) properties.get(i));
    }

    /** Deploys a stateless session bean under the JNDI name. */
    public static void deployStateless(String jndiName, final Class homeInterface, final Class remoteInterface,
                                       final Object bean) {
        final EJBMetaData metaData = (EJBMetaData) Proxy.newProxyInstance(EjbContainer.class.getClassLoader(),
                new Class[] {EJBMetaData.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHomeInterfaceClass": return homeInterface;
                        case "getRemoteInterfaceClass": return remoteInterface;
                        case "isSession":
                        case "isStatelessSession": return Boolean.TRUE;
                        default: return null;
                    }
                });
        final Object[] home = new Object[1];
        home[0] = Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] {homeInterface}, (proxy, method, args) -> {
            if (method.getName().equals("getEJBMetaData"))
                return metaData;
            if (method.getName().equals("create"))
                return remote(remoteInterface, bean, (EJBHome) home[0]);
            if (method.getDeclaringClass() == Object.class)
                return method.invoke(metaData, args);
            throw new UnsupportedOperationException(method.getName());
        });
        synchronized (names) {
            names.put(jndiName, home[0]);
        }
    }

    public static void undeploy(String jndiName) {
        synchronized (names) {
            names.remove(jndiName);
        }
    }

    private static Object remote(Class remoteInterface, final Object bean, final EJBHome home) {
        return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] {remoteInterface}, (proxy, method, args) -> {
            if (method.getName().equals("getEJBHome"))
                return home;
            // This is true only for the same proxy, whereas the EJB spec makes all stateless
            // session objects of one home identical.
            if (method.getName().equals("isIdentical"))
                return Boolean.valueOf(proxy == args[0]);
            Method m = bean.getClass().getMethod(method.getName(), method.getParameterTypes());
            try {
                return m.invoke(bean, args);
            } catch (InvocationTargetException e) {
                // The bean's exception is rethrown as it is; an EJB container would wrap a system
                // exception for a remote client in RemoteException.
                throw e.getCause();
            }
        });
    }

    /** The naming service: set java.naming.factory.initial to this class. */
    public static class NamingFactory implements InitialContextFactory {
        public Context getInitialContext(final Hashtable environment) {
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
                    (proxy, method, args) -> {
                        String name = args != null && args.length > 0 ? String.valueOf(args[0]) : null;
                        switch (method.getName()) {
                            case "lookup":
                                synchronized (names) {
                                    // An empty name is looked up like any other, whereas
                                    // Context.lookup returns a new context for an empty name.
                                    if (!names.containsKey(name))
                                        throw new NameNotFoundException(name);
                                    return names.get(name);
                                }
                            // bind replaces an existing binding just as rebind does, whereas
                            // Context.bind throws NameAlreadyBoundException.
                            case "bind":
                            case "rebind":
                                synchronized (names) {
                                    names.put(name, args[1]);
                                }
                                return null;
                            case "unbind":
                                undeploy(name);
                                return null;
                            case "close":
                                return null;
                            case "getEnvironment":
                                return environment == null ? new Hashtable() : environment;
                            case "hashCode":
                                return Integer.valueOf(System.identityHashCode(proxy));
                            case "equals":
                                return Boolean.valueOf(proxy == args[0]);
                            case "toString":
                                return "in-memory naming context";
                            default:
                                throw new OperationNotSupportedException(method.getName());
                        }
                    });
        }
    }

    /** The ORB's remote-object support: set javax.rmi.CORBA.PortableRemoteObjectClass to this class. */
    public static class RemoteObjects implements PortableRemoteObjectDelegate {
        public void exportObject(Remote obj) {
        }

        public Remote toStub(Remote obj) {
            return obj;
        }

        public void unexportObject(Remote obj) {
        }

        public Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
            if (narrowFrom != null && !narrowTo.isInstance(narrowFrom))
                throw new ClassCastException(narrowFrom + " is not a " + narrowTo.getName());
            return narrowFrom;
        }

        public void connect(Remote target, Remote source) {
        }
    }
}
