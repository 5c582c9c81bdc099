/*
 * Hands out label graphics for a configuration, sharing one instance per equal configuration
 * through a size-bounded Guava loading cache, or building a new one on each call when caching is
 * disabled; calls are serialized on the class.
 */
package beldetia.marvin.paint.internal.texgraphics;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;

public final class TeXGraphicsFactory
{
    public static final int MAXIMUM_CACHE_SIZE = 1000;
    
    private static boolean disable_cacheing = false;
    
    /**
     * Guava evicts entries as the count nears the limit, so a configuration may get a new instance
     * after eviction.
     */
    static LoadingCache<TeXGraphicsConfiguration, TeXGraphics> cache = buildCacheWithSize(MAXIMUM_CACHE_SIZE);
    
    public static synchronized TeXGraphics getTeXGraphics(TeXGraphicsConfiguration config)
    {
        if (disable_cacheing)
        {
            return createGraphics(config);
        }
        
        try
        {
            return cache.get(config);
        }
        catch (ExecutionException e)
        {
            // A failed load is printed and null is returned, so callers must expect null.
            e.printStackTrace();
        }
        
        return null;
    }

    private static LoadingCache<TeXGraphicsConfiguration, TeXGraphics> buildCacheWithSize(int maxCacheSize)
    {
        return CacheBuilder.newBuilder()
            .maximumSize(maxCacheSize)
            .build(new CacheLoader<TeXGraphicsConfiguration, TeXGraphics>()
            {
                @Override
                public TeXGraphics load(TeXGraphicsConfiguration key)
                {
                    return createGraphics(key);
                }
            });
    }
    
    private static TeXGraphics createGraphics(TeXGraphicsConfiguration config)
    {
        return new CachableTeXGraphics(config);
    }
}
