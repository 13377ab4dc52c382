// Stand-in for the platform's UI entity command registry: filled once by every command provider bean of the context.
package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.util.UserAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry the screens look user actions up in. On first use every IUiEntityCommandProvider bean of the
 * application context registers its factories.
 */
public class UiEntityCommandRegistry implements IUiEntityCommandRegistry {

    private UiEntityCommandRegistry() {
    }

    public static synchronized UiEntityCommandRegistry getInstance() {
        if (_instance == null) {
            UiEntityCommandRegistry registry = new UiEntityCommandRegistry();
            for (String name : PortalApplicationContext.getContext().getBeanNamesForType(IUiEntityCommandProvider.class, false, false)) {
                ((IUiEntityCommandProvider) PortalApplicationContext.getBean(name)).register(registry);
            }
            _instance = registry;
        }
        return _instance;
    }

    @Override
    public void put(UserAction inUserAction, AbstractUiEntityCommandFactory inFactory) {
        _factories.put(inUserAction, inFactory);
    }

    /**
     * @return a new command of the user action; null where no provider registered it
     */
    public IUiEntityCommand createCommand(UserAction inUserAction) {
        AbstractUiEntityCommandFactory factory = _factories.get(inUserAction);
        return factory == null ? null : factory.create();
    }

    private final Map<UserAction, AbstractUiEntityCommandFactory> _factories = new ConcurrentHashMap<>();
    private static UiEntityCommandRegistry _instance;
}
