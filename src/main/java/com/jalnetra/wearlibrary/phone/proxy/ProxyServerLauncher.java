/*
 * Starts at most one local HTTP proxy per process on a given port. Each outgoing request goes
 * either through the upstream proxy named by the JVM proxy system properties or straight to its
 * target when none is set. start builds a LittleProxy bootstrap and installs a
 * ChainedProxyManager. For each request, that manager reads the properties again and queues one
 * chained proxy made by getChainedProxy. That proxy's address is worked out only when LittleProxy
 * asks for it. The static port and launched fields are the only state shared between calls.
 */
package com.jalnetra.wearlibrary.phone.proxy;

import android.content.Context;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;

import java.lang.invoke.MethodHandles;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Queue;

import org.littleshoot.proxy.ChainedProxy;
import org.littleshoot.proxy.ChainedProxyAdapter;
import org.littleshoot.proxy.ChainedProxyManager;
import org.littleshoot.proxy.HttpProxyServerBootstrap;
import org.littleshoot.proxy.impl.DefaultHttpProxyServer;

@ClassMetadata(clazz=-4228526455427910455L,container=-4228526455427910455L,user=true)
public class ProxyServerLauncher {static {RT.onClassInit(ProxyServerLauncher.class);}

    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    @FieldMetadata(field=-2200299956013119705L)
    private static int port;

    /**
     * Set before the server is built and never cleared, so every later start call returns at once,
     * even when the first call threw while building or starting the server.
     */
    @FieldMetadata(field=3554303962249222440L)
    private static boolean launched;

	@MethodMetadata(method=875977281687267465L)
	public ProxyServerLauncher() {try{if($ON_ENTER_TOGGLE)RT.onEnter(-1457500532010856220L,null);
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,-1457500532010856220L,null);throw e;}
	}

	@MethodMetadata(method=-1888981750608096925L)
	public static void start(Context context, int newPort) {try{if($ON_ENTER_TOGGLE)RT.onEnter(1621956539394877723L,null,context,new Integer(newPort));
		if (launched)return;
		launched = true;
		port = newPort;
		HttpProxyServerBootstrap proxyServerBootstrap = DefaultHttpProxyServer.bootstrap();
		proxyServerBootstrap.withPort(port);
		// The manager runs on every request and reads System properties each time, so changing the
		// proxy properties after start affects later requests without a restart.
		proxyServerBootstrap.withChainProxyManager(new ChainedProxyManager() {static {RT.onClassInit(MethodHandles.lookup().lookupClass());}
			@OnEnterToggle
			private static boolean $ON_ENTER_TOGGLE;
			@OnThrowToggle
			private static boolean $ON_THROW_TOGGLE;

			@Override
			@MethodMetadata(method=-1856275745527071708L)
			public void lookupChainedProxies(HttpRequest httpRequest, Queue<ChainedProxy> chainedProxies) {try{if($ON_ENTER_TOGGLE)RT.onEnter(1193042017819934537L,this,httpRequest,chainedProxies);
				String httpHost = System.getProperty("http.proxyHost");
				String httpsHost = System.getProperty("https.proxyHost");
                // The HTTPS proxy is used only when https.proxyHost is not blank and the request
                // is a CONNECT tunnel or has a URI starting with "https:" (ignoring case and
                // surrounding spaces). For example, a CONNECT to host:443 goes to https.proxyPort,
                // or 443 when that is unset.
                if (httpsHost != null && !"".equals(httpsHost.trim()) && (httpRequest.getUri().trim().toLowerCase(Locale.US).startsWith("https:") || HttpMethod.CONNECT.equals(httpRequest.getMethod()))) {
					chainedProxies.add(getChainedProxy(httpsHost, System.getProperty("https.proxyPort"), 443));
				}
				else if (httpHost != null && !"".equals(httpHost.trim())) {
					chainedProxies.add(getChainedProxy(httpHost, System.getProperty("http.proxyPort"), 80));
				} else {
					// With neither host set, LittleProxy connects to the target itself.
					chainedProxies.add(ChainedProxyAdapter.FALLBACK_TO_DIRECT_CONNECTION);
				}
			}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,1193042017819934537L,this,httpRequest,chainedProxies);throw e;}
			}
		});
		proxyServerBootstrap.start();
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,1621956539394877723L,null,context,new Integer(newPort));throw e;}
	}

	/**
	 * Returns an adapter that parses the port text inside getChainedProxyAddress on each call, not
	 * here. A missing or malformed port therefore only falls back to the default port.
	 */
	@MethodMetadata(method=4212262007751196448L)
	private static ChainedProxyAdapter getChainedProxy(final String proxyHost, final String proxyPortProperty, final int proxyPortDefault) {try{if($ON_ENTER_TOGGLE)RT.onEnter(-2812654434857860740L,null,proxyHost,proxyPortProperty,new Integer(proxyPortDefault));
		return new ChainedProxyAdapter() {static {RT.onClassInit(MethodHandles.lookup().lookupClass());}
			@OnEnterToggle
			private static boolean $ON_ENTER_TOGGLE;
			@OnThrowToggle
			private static boolean $ON_THROW_TOGGLE;

			@Override
			@MethodMetadata(method=24798518863054300L)
            public InetSocketAddress getChainedProxyAddress() {try{if($ON_ENTER_TOGGLE)RT.onEnter(642848736284038581L,this);
				int proxyPort = proxyPortDefault;
                if (proxyPortProperty != null) {
					try {
						// Text such as "80a" keeps the default port. A number outside 0 to 65535,
						// such as 70000, is passed on, and InetSocketAddress then throws
						// IllegalArgumentException.
						proxyPort = Integer.parseInt(proxyPortProperty);
					} catch (NumberFormatException e) {
						// invalid port property, keep the default port
					}
				}
				// The InetSocketAddress(String, int) constructor tries to resolve the host name at
				// this point.
				return new InetSocketAddress(proxyHost, proxyPort);
			}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,642848736284038581L,this);throw e;}
			}
		};
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,-2812654434857860740L,null,proxyHost,proxyPortProperty,new Integer(proxyPortDefault));throw e;}
	}
}
