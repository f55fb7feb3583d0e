package com.ixlalor.tv.alexa.operations;

import android.content.Context;

import com.ixlalor.tv.alexa.directive.DirectiveInterface;
import com.ixlalor.tv.alexa.impl.ToCloud;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.common.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Directive collector, store all supported directive, invoke AbstractDirective recognized by DirectiveInterface
 */
public class Directive {

    private static final String TAG = Directive.class.getSimpleName();
    /**
     * Keyed by directive namespace and created on first registration, so it stays null until
     * addDirectiveHandler is called. Registering the same namespace again replaces the earlier
     * model.
     */
    private Map<String, Model> mHandlers = null;
    private Context mContext = null;

    /**
     * Data model for directive detail
     */
    public static class Model {
        /**
         * directive class name
         */
        protected Class<? extends AbstractDirective> directiveClass = null;
        /**
         * directive interface class name
         */
        protected Class<? extends DirectiveInterface> directiveInterfaceClass = null;
        /**
         * directive interface super class name
         */
        protected Class<? extends DirectiveInterface> directiveParentClass = null;
        /**
         * Extra argument passed to the DirectiveInterface constructor
         */
        protected Object arg;

        /**
         * Constructor
         *
         * @param directive       directive class name
         * @param interfaceClass  directive interface class name
         * @param parentClass     directive interface super class name
         * @param arg             extra argument for the DirectiveInterface constructor
         */
        public Model(Class<? extends AbstractDirective> directive,
                     Class<? extends DirectiveInterface> interfaceClass,
                     Class<? extends DirectiveInterface> parentClass,
                     Object arg) {
            // directiveParentClass is the parameter type looked up in the directive's constructor;
            // directiveInterfaceClass is the class actually instantiated, and arg is passed to its
            // constructor.
            directiveClass = directive;
            directiveInterfaceClass = interfaceClass;
            directiveParentClass = parentClass;
            this.arg = arg;

        }
    }

    /**
     * Constructor
     *
     * @param context
     */
    public Directive(Context context) {
        mContext = context;
    }

    /**
     * Register directive to this container
     *
     * @param event  alexa command message
     * @param model contain all record field for directive
     * @return
     */
    public Directive addDirectiveHandler(String event, Model model) {
        if (mHandlers == null) {
            mHandlers = new HashMap<>();
        }
        mHandlers.put(event, model);
        return this;
    }

    /**
     * return all supported directive event type
     *
     * @return all directive event
     */
    public Set<String> supportedDirective() {
        // Throws NullPointerException if nothing has been registered, since the map is only
        // created in addDirectiveHandler.
        return mHandlers.keySet();
    }

    /**
     * Execute the directive on a new thread
     *
     * @param event    alexa command message
     * @param context channel callback
     * @return
     */
    public boolean execute(EventModel event, ToCloud.TopicContext context) {
        Logger.d(TAG, " execute called");
        // Returns at once and always true. Each directive gets its own thread, so directives run
        // concurrently in no fixed order, and failures never reach the caller.
        new Thread(new MyRunnable(event, context)).start();
        return true;
    }

    /**
     * Create Directive object
     *
     * @param directive       Subclass of Directive
     * @param directiveInterface DirectiveInterface object passed to the constructor
     * @param parentClass        DirectiveInterface super class
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    private AbstractDirective createDirective(Class<? extends AbstractDirective> directive,
                                              DirectiveInterface directiveInterface,
                                              Class<? extends DirectiveInterface> parentClass)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // The directive class needs a public constructor taking exactly (Context,
        // parentClass); getConstructor finds no other, and throws NoSuchMethodException
        // otherwise.
        Constructor<? extends AbstractDirective> ctor = directive.getConstructor(new Class[]{Context.class, parentClass});
        return ctor.newInstance(new Object[]{mContext, directiveInterface});
    }

    /**
     * Create DirectiveInterface for Directive
     *
     * @param classz
     * @param arg
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    private DirectiveInterface createDirectiveInterface(Class<? extends DirectiveInterface> classz, Object arg)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Every DirectiveInterface class needs a public (Context, Object) constructor. A new
        // instance is made for each directive, so error type and reason never carry over between
        // directives.
        Constructor<? extends DirectiveInterface> ctor = classz.getConstructor(new Class[]{Context.class, Object.class});
        return ctor.newInstance(new Object[]{mContext, arg});
    }

    private class MyRunnable implements Runnable {
        EventModel model = null;
        ToCloud.TopicContext context = null;

        /**
         * Constructor
         *
         * @param model   alexa command message
         * @param context channel callback
         */
        public MyRunnable(EventModel model, ToCloud.TopicContext context) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void run() {

            // Looked up by the header's namespace. An unknown namespace, or no handlers at all,
            // drops the directive and sends no reply.
            Model handler = (mHandlers != null) ? mHandlers.get(model.getDirective().getHeader().getNamespace()) : null;
            if (handler != null) {
                try {
                    DirectiveInterface directiveInterface = createDirectiveInterface(handler.directiveInterfaceClass, handler.arg);
                    AbstractDirective directive = createDirective(handler.directiveClass, directiveInterface, handler.directiveParentClass);
                    directive.execute(model, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
