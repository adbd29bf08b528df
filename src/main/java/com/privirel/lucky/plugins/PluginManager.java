/*
 * Loads plugin objects named in an asset config, keeps those whose keyword is in a caller's
 * whitelist, and drives their lifecycle. initPlugins parses the config once, as XML or JSON by
 * configType, and creates each plugin by reflection through a Context constructor. It then
 * initializes each kept plugin at once, except AdPlugins that need a user ID; those wait in
 * adPlugins until setUserID. loadPlugin, destroyPlugin and setPluginContext act on plugins by
 * keyword, and destroy tears all down and clears initialized. All state lives in the one instance
 * from getInstance.
 */
package com.privirel.lucky.plugins;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privirel.lucky.plugins.domain.base.AdPlugin;
import com.privirel.lucky.plugins.domain.base.Plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 插件管理器，用于管理所有插件
 */
public class PluginManager {

  private static PluginManager instance = null;

  /**
   * Keyed by plugin keyword, so a later entry with the same keyword replaces an earlier one. It is
   * created when a config's plugin list is read: in the XML path at the <plugins> start tag.
   */
  private Map<String, Plugin> plugins;
  // 1 = xml, 2 = json
  int configType = 1;
  /**
   * Asset path opened by both parsers; configType, not this name, decides how it is read.
   */
  String configFile = "plugins.xml";
  String encoding = "UTF-8";
  /**
   * Guards initPlugins so the config is parsed only once until destroy resets it.
   */
  boolean initialized = false;
  /**
   * AdPlugins whose init waits for setUserID; built by initPlugins only when plugins is non-null.
   */
  private List<AdPlugin> adPlugins;

  private PluginManager() {
  }

  public static PluginManager getInstance() {
    if (instance == null) {
      synchronized (PluginManager.class) {
        if (instance == null) {
          instance = new PluginManager();
        }
      }
    }

    return instance;
  }

  /**
   * 解析json配置
   */
  private void parseJsonConfig(Context context, List<String> list, String configFile) {
    AssetManager am = context.getAssets();
    InputStreamReader isr = null;
    boolean defaultDebug = false;
    try {

      isr = new InputStreamReader(am.open(configFile), encoding);
      JsonElement je = new JsonParser().parse(isr);
      JsonObject jo = je.getAsJsonObject();
      // The top-level object must hold a boolean defaultDebug and a plugins array whose entries
      // each carry a className string.
      defaultDebug = jo.get("defaultDebug").getAsBoolean();
      JsonArray jas = jo.getAsJsonArray("plugins");
      // Replaced on each parse, so only entries from this read remain.
      plugins = new HashMap<String, Plugin>();
      for (int i = 0; i < jas.size(); i++) {
        JsonObject ja = jas.get(i).getAsJsonObject();
        String className = ja.get("className").getAsString();
        Plugin plugin = createPlugin(context, className);
        if (plugin != null) {
          // Debug and any AdPlugin options are applied before the whitelist check, so a
          // filtered-out plugin is still created and configured, just not stored.
          plugin.setDebug(defaultDebug);
          if (plugin instanceof AdPlugin) {
            ((AdPlugin) plugin).parseJsonOptions(ja);
          }
          //filter
          if (list.contains(plugin.getKeyword())) {
            plugins.put(plugin.getKeyword(), plugin);
          }
        }
      }
    } catch (IOException e) {
      Log.w("PluginManager", "PluginManager => parseJsonPlugin: ", e);
    } finally {
      if (isr != null) {
        try {
          isr.close();
        } catch (IOException e) {
          //ignore close error
        }
      }
    }
  }

  /**
   * 解析配置
   */
  private void parseConfig(Context context, List<String> list, String configFile, int configType) {
    // Any configType other than 1 or 2 parses nothing and leaves plugins as it was.
    switch (configType) {
      case 1:
        parseXmlConfig(context, list, configFile);
        break;
      case 2:
        parseJsonConfig(context, list, configFile);
        break;
    }
  }

  /**
   * Loads className by name and calls its Context constructor even when it is not public. Each
   * reflection failure is logged and yields null, so callers skip that entry.
   */
  private Plugin createPlugin(Context context, String className) {
    Constructor<?> constructor;
    try {
      Class<?> clazz = Class.forName(className);
      constructor = clazz.getDeclaredConstructor(Context.class);
      // Needed because the plugin constructors shown are protected.
      constructor.setAccessible(true);
      return (Plugin) constructor.newInstance(context);
    } catch (ClassNotFoundException e) {
      Log.w("PluginManager", "PluginManager => init: " + className + " is not found, please check the plugins.xml", e);
    } catch (NoSuchMethodException e) {
      Log.w("PluginManager", "PluginManager => init: " + className + " no this constructor", e);
    } catch (InstantiationException e) {
      Log.w("PluginManager", "PluginManager => init: " + className + " instance failed", e);
    } catch (IllegalAccessException e) {
      Log.w("PluginManager", "PluginManager => init: " + className + " access failed", e);
    } catch (InvocationTargetException e) {
      Log.w("PluginManager", "PluginManager => init: " + className + " invoke failed", e);
    }
    return null;
  }

  /**
   * 解析xml配置信息
   */
  private void parseXmlConfig(Context context, List<String> list, String configFile) {
    AssetManager am = context.getAssets();
    InputStream is = null;
    try {
      is = am.open(configFile);
      XmlPullParser parser = Xml.newPullParser();
      boolean defaultDebug = false;
      parser.setInput(is, encoding);
      int eventType = parser.getEventType();
      Plugin plugin = null;
      // Pull loop: a plugin element's className attribute creates the plugin, any other tag met
      // while one is held goes to the AdPlugin's parseXmlOptions, and the plugin's end tag stores
      // it.
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            break;
          case XmlPullParser.START_TAG:
            if ("defaultDebug".equals(parser.getName())) {
              // nextText reads the element's text: "true" in any case gives true, and anything
              // else gives false. It must come before the plugin elements to affect them.
              defaultDebug = Boolean.parseBoolean(parser.nextText());
            } else if ("plugins".equals(parser.getName())) {
              // Until <plugins> is seen, the map is null and the end-tag branch stores nothing.
              plugins = new HashMap<String, Plugin>();
            } else if ("plugin".equals(parser.getName())) {
              String className = parser.getAttributeValue(null, "className");
              plugin = createPlugin(context, className);
              if (plugin != null) {
                plugin.setDebug(defaultDebug);
              }
            } else {
              if (plugin != null && plugin instanceof AdPlugin) {
                ((AdPlugin) plugin).parseXmlOptions(parser);
              }
            }
            break;
          case XmlPullParser.END_TAG:
            if ("plugin".equals(parser.getName())) {
              if (plugins != null && plugin != null) {
                //filter
                if (list.contains(plugin.getKeyword())) {
                  plugins.put(plugin.getKeyword(), plugin);
                }
              }
            }
            plugin = null;
            break;
        }
        eventType = parser.next();
      }
    } catch (XmlPullParserException e) {
      Log.w("PluginManager", "PluginManager => parseXmlPlugin: xml parse exception", e);
    } catch (IOException e) {
      Log.w("PluginManager", "PluginManager => parseXmlPlugin: io exception", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          //ignore close error
        }
      }
    }

  }

  /**
   * Scans every entry and compares each plugin's own keyword, instead of looking up the map key.
   */
  public void setPluginContext(Context context, String keyword) {
    if (plugins != null) {
      Set<Map.Entry<String, Plugin>> es = plugins.entrySet();
      for (Map.Entry<String, Plugin> entry : es) {
        Plugin p = entry.getValue();
        if (p != null) {
          if (p.getKeyword().equals(keyword)) {
            p.setContext(context);
          }
        }
      }
    }
  }

  /**
   * 初始化插件接口, 注意初始化完成后平台还不能使用，需要设置userID后才可以初始化
   */
  public void initPlugins(Context context, String[] keywords) {
    // A second call before destroy only logs.
    if (!initialized) {
      // keywords is the whitelist and must not be null.
      parseConfig(context, Arrays.asList(keywords), configFile, configType);
      if (plugins != null) {
        adPlugins = new ArrayList<AdPlugin>();
        Set<Map.Entry<String, Plugin>> es = plugins.entrySet();
        for (Map.Entry<String, Plugin> entry : es) {
          Plugin plugin = entry.getValue();
          if (plugin instanceof AdPlugin) {
            // AdPlugins that need a user ID are deferred until setUserID. Every other plugin is
            // initialized now.
            if (((AdPlugin) plugin).isInitNeedUserID()) {
              adPlugins.add((AdPlugin) plugin);
            } else {
              plugin.init();
            }
          } else {
            plugin.init();
          }
        }
      }
    }
    // Set even when parsing found nothing, so the config is not read again until destroy.
    initialized = true;
    Log.d("PluginManager", "PluginManager => initPlugins: init over");

  }

  /**
   * 设置用户id，某些插件需要
   */
  public void setUserID(String userID) {
    // plugins must be non-null, so a config must have been parsed first. Every AdPlugin gets the
    // ID, but only those deferred in adPlugins are initialized here; initPlugins already
    // initialized the rest.
    Set<Map.Entry<String, Plugin>> es = plugins.entrySet();
    for (Map.Entry<String, Plugin> e : es) {
      Plugin plugin = e.getValue();
      if (plugin instanceof AdPlugin) {
        ((AdPlugin) plugin).setUserID(userID);
        Log.d("PluginManager", "PluginManager => setUserID: " + plugin);
        if (adPlugins != null && adPlugins.contains(plugin)) {
          Log.d("PluginManager", "PluginManager => setUserID: init");
          plugin.init();
        }
      }
    }
  }

  public void destroy() {
    // Plugins stay in the map; resetting the flag lets initPlugins parse again and replace them.
    initialized = false;
    if (plugins != null) {
      Set<Map.Entry<String, Plugin>> es = plugins.entrySet();
      for (Map.Entry<String, Plugin> e : es) {
        Plugin plugin = e.getValue();
        if (plugin != null) {
          plugin.destroy();
        }
      }
    }
  }

  /**
   * Unknown keywords, and calls made before any config was parsed, are ignored.
   */
  public void loadPlugin(String keyword) {
    if (plugins != null) {
      Plugin plugin = plugins.get(keyword);
      if (plugin != null) {
        Log.d("PluginManager", "PluginManager => loadPlugin: load " + plugin.getKeyword());
        plugin.load();
      }
    }
  }

  /**
   * The plugin stays in the map, so loadPlugin can still reach it afterwards.
   */
  public void destroyPlugin(String keyword) {
    if (plugins != null) {
      Plugin plugin = plugins.get(keyword);
      if (plugin != null) {
        plugin.destroy();
      }
    }
  }
}
