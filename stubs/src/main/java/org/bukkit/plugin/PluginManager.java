/*
 * Stand-in for Bukkit's PluginManager: the server's plug-ins by name, and the @EventHandler methods of their
 * listeners, called by priority for each event, never for a plug-in that is disabled.
 */
package org.bukkit.plugin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PluginManager{
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	private static class Handler{
		private final Listener listener;
		private final Method method;
		private final JavaPlugin plugin;

		private Handler(Listener listener, Method method, JavaPlugin plugin){
			this.listener = listener;
			this.method = method;
			this.plugin = plugin;
		}
	}

	public void addPlugin(JavaPlugin plugin){
		this.plugins.add(plugin);
	}

	public JavaPlugin getPlugin(String name){
		for(JavaPlugin plugin : this.plugins){
			if(plugin.getName().equals(name)){
				return plugin;
			}
		}
		return null;
	}

	public boolean isPluginEnabled(String name){
		JavaPlugin plugin = getPlugin(name);
		return plugin != null && plugin.isEnabled();
	}

	public void registerEvents(Listener listener, JavaPlugin plugin){
		// Only public methods, inherited ones included, are scanned, while Bukkit also registers
		// the listener class's own non-public handlers.
		for(Method method : listener.getClass().getMethods()){
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1){
				this.handlers.add(new Handler(listener, method, plugin));
			}
		}
	}

	public void callEvent(Object event){
		// Handlers run in enum order, and here the enum holds only NORMAL and MONITOR of Bukkit's
		// six priorities.
		for(EventPriority priority : EventPriority.values()){
			for(Handler handler : new ArrayList<Handler>(this.handlers)){
				EventHandler annotation = handler.method.getAnnotation(EventHandler.class);
				boolean skipped = annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled();
				if(annotation.priority() == priority && !skipped && handler.plugin.isEnabled()
				&& handler.method.getParameterTypes()[0].isInstance(event)){
					try{
						handler.method.invoke(handler.listener, event);
					}
					catch(InvocationTargetException e){
						System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName() + ":");
						e.getCause().printStackTrace(System.out);
					}
					catch(IllegalAccessException e){
						e.printStackTrace(System.out);
					}
				}
			}
		}
	}
}
