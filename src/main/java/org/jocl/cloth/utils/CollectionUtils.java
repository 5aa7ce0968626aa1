package org.jocl.cloth.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Utility methods for collections
 */
public class CollectionUtils
{
    /**
     * Returns the size of the largest of the given collections
     * 
     * @param collections The collections
     * @return The maximum size, or 0 if there are no collections
     */
    public static int maxSize(Collection<? extends Collection<?>> collections)
    {
        int maxSize = 0;
        for (Collection<?> collection : collections)
        {
            maxSize = Math.max(maxSize, collection.size());
        }
        return maxSize;
    }
    
    /**
     * Returns a comparator that orders collections by their size, 
     * starting with the smallest one
     * 
     * @param <T> The element type
     * @return The comparator
     */
    public static <T> Comparator<Collection<T>> collectionBySizeComparator()
    {
        return Comparator.comparingInt(Collection::size);
    }
    
    /**
     * Returns whether the given collection contains any of the given 
     * elements
     * 
     * @param collection The collection
     * @param elements The elements
     * @return Whether any element is contained
     */
    public static boolean containsAny(
        Collection<?> collection, Collection<?> elements)
    {
        for (Object element : elements)
        {
            if (collection.contains(element))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns a list containing lists with the elements of the given 
     * collections, in their iteration order
     * 
     * @param <T> The element type
     * @param collections The collections
     * @return The list of lists
     */
    public static <T> List<List<T>> asListList(
        Collection<? extends Collection<T>> collections)
    {
        List<List<T>> result = new ArrayList<List<T>>();
        for (Collection<T> collection : collections)
        {
            result.add(new ArrayList<T>(collection));
        }
        return result;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private CollectionUtils()
    {
        // Private constructor to prevent instantiation
    }
}
