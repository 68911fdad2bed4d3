package sherpa;

import java.util.Hashtable;
import java.util.StringTokenizer;

import sherpa.util.StringUtil;

/**
 * Pairs an object id with its full path. The static cache is keyed by id and shared by every
 * TraceView until clearAllFocalObjects.
 */
public class FocalObject {
    static Hashtable focalObjectsHash = new Hashtable();
    private String id;
    private String fullPath;
    private boolean isAgentOrDescendant = false;
    
    public FocalObject(String objectID) {
	this(objectID, null);
    }

    public FocalObject(String objectID, String objectFullPath) {
	id = objectID;
	fullPath = objectFullPath;
    }

    public String getID() {
	return id;
    }

    public void setID(String objectID) {
	id = objectID;
    }

    public String toString() {
	// For example, "a1 (/x/a1)"; a missing path prints as "null".
	return id + " (" + fullPath + ")";
    }

    public String getFullPath() {
	return fullPath;
    }

    public void setFullPath(String objectFullPath) {
	fullPath = objectFullPath;
    }
    
    public void setIsAgentOrDescendant(boolean isAgentOrDescendant) {
	this.isAgentOrDescendant = isAgentOrDescendant;
    }
    
    public boolean isAgentOrDescendant() {
	return isAgentOrDescendant;
    }

    public static void clearAllFocalObjects() {
	focalObjectsHash.clear();
    }

    public static String getFullPathFromObjectID(TraceView traceView, String id) {
	// The id itself is returned only when no object is found. A fetched object whose reply held no
	// path gives null.
	String fullPath = id;
	FocalObject focalObj = findFocalObject(traceView, id);
	if (focalObj != null) {
	    fullPath = focalObj.getFullPath();
	}
	return fullPath;
    }

    /**
     * Get path component of a file.  This allows a subcomponent to be
     * used that is less verbose than the entire path and allows the
     * results to still be usefull.
     * @param path the full file path
     * @return just the filename portion of the path if it exists.  Otherwise the original path.
     * @note Replacement for "basename" Unix function.
     */
    public static String getBasename (String path) { 
    
        // Only '/' separates parts. For example, "a/b/c" gives "c", "a/b/" gives "", and "c" gives
        // "c".
        int slashIndex = path.lastIndexOf('/');
        if (slashIndex != -1) {
    		if (slashIndex < (path.length()-1)) {
    		    return path.substring(slashIndex+1);
    		}
    		else
    		{
    		    return "";
    		}
        }
        else
        {
            return path;
        }
    }

    public static FocalObject findFocalObject(TraceView traceView, String id) {
	// First check to see if the object already exists in the hash
	FocalObject focalObj = (FocalObject)focalObjectsHash.get(id);

	// If not, then we'll query apex for the full path
	if (focalObj == null) {
	    focalObj = fetchFocalObject(traceView, id);
	}
	return focalObj;
    }

    public static FocalObject addFocalObject(String id, String fullPath) {
	FocalObject focalObj = new FocalObject(id, fullPath);
	focalObj.store();
	return focalObj;
    }

    private void store() {
	// Put this object in the hash
	focalObjectsHash.put(id, this);
    }

    public static FocalObject fetchFocalObject(TraceView traceView, final String id) {
	// The object is built before the reply arrives and is cached only if the reply passes
	// StringUtil.isNonNull. A reply of exactly two tokens, such as "/a/b T", sets path "/a/b" and
	// the agent flag; any other reply becomes the whole path.
	final FocalObject focalObj = new FocalObject(id);
	ApexLink.EventHandler partnerHandler = new ApexLink.EventAdapter() {
		public void HandleApexEvent(long time, String res) {
		    if (StringUtil.isNonNull(res)) {
			StringTokenizer st = new StringTokenizer(res, " ");
			if (st.countTokens() == 2) {
			    String fullPath = st.nextToken();
			    String expansionFlag = st.nextToken();
			    focalObj.setFullPath(fullPath);
			    focalObj.setIsAgentOrDescendant(
			            expansionFlag.equalsIgnoreCase("t"));
			}
			else
			{
			    focalObj.setFullPath(res);
			}
			focalObj.store();
		    }
		}
	    };
	traceView.getSherpa().SendMsg("(sherpa-get-object-path)'"+id,
					  "get object path",
					  partnerHandler);
	// Blocks the caller, polling every 50 ms, until the handler reports done. There is no timeout.
	while (!partnerHandler.IsDone()) {
	    Sherpa.Sleep(50L);
	}
	return focalObj;
    }

}
