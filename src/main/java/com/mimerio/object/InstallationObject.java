package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the whole installation of an instance. It takes the instance's name and has an empty
 * owner.
 */
public class InstallationObject extends DBMSObject
{
    public InstallationObject(InstanceObject instance)
    {
	this.instance = instance;
	objectTypeName = "Installation";
    	name = this.instance.getName();
	owner = "";
    }

    /**
     * Fetches the environment variables for the Ingres installation
     */
    public Map<String,String> getIngresEnvironmentVariables()
    {
    	return instance.getInst().NMsymbols();
    }


    public String getVersionString()
    {
    	return instance.getInst().getVersionString();
    }


    @Override
    public String toString()
    {
    	return name;
    }


    @Override
    public String getDatabaseName()
    {
        return "iidbdb";
    }

    /**
     * Matches a line made only of digits; such lines are collected as patches.
     */
    private static Pattern numberPattern = Pattern.compile("^\\d+$");

    /**
     * Set once version.rel has been fully read or found missing, so the file is not read again.
     */
    private boolean versionRelRead = false;

    /** installed patches as a list, or <code>null</code> if not read */
    private List<String> patches = null;
    
    /** extra version information, or <code>null</code> if not read */
    private String extraInfo = null;

    /**
     * Translated text for unknown values
     */
    private static String UNKNOWN = Intl.getString("object#install.unknown");

    /**
     * Returns the installed patch list, or {@link #UNKNOWN}
     */
    public String getInstalledPatches() {
    	readVersionRel();
    	return patches == null ? UNKNOWN : CharUtil.makeSimpleStringList(patches);
    }


    /**
     * Returns the API version string with <code>BUILDNUM</code> replaced by the build number.
     */
    public String getAPIVersionString() {
    	String version = instance.getInst().getAPIVersionString();
    	return version.replaceFirst("BUILDNUM", "118");
    }


    public String getExtraInfo() {
    	readVersionRel();
    	return extraInfo == null ? UNKNOWN : extraInfo;
    }

    /**
     * Reads in the version.rel file and captures the installed patches.
     */
    private void readVersionRel()
    {
    	// A missing file marks the read as done and leaves patches and extraInfo null, so the
    	// getters return UNKNOWN.
    	if (! versionRelRead) {
	    	RemoteFileReader rfReader = null;
	    	try {
	    		String name = instance.getInst().getSysInfo().IIsystem + "/ingres/version.rel";
	    		rfReader = new RemoteFileReader(instance, name);
	    	} catch (FileNotFoundException fnfe) {
	    		versionRelRead = true;
	    		return;
	    	}
	    	
	    	BufferedReader reader = null;
			try {
				reader = new BufferedReader(rfReader, 32 * 1024);
		    	String line = null;
		    	// Both fields are reset before reading. extraInfo stays empty if no other line
		    	// qualifies.
		    	patches = new ArrayList<String>();
		    	extraInfo = "";
				while ((line = reader.readLine()) != null) {
					// Product header lines and dash separator lines are neither patches nor extra
					// info.
					if (line.startsWith(IIapi.InstallType.INGRES.getPrefix())) {
						// skip this
					} else if (line.startsWith(IIapi.InstallType.VECTORWISE.getPrefix())) {
						// skip this
					} else if (line.startsWith(IIapi.InstallType.VECTOR_HADOOP.getPrefix())) {
						// skip this
					} else if (line.startsWith("------------")) {
						// skip
					} else {
						Matcher m = numberPattern.matcher(line);
						if (m.matches()) {
							patches.add(line);
						} else {
							// Each such line overwrites the last, so only the final one is kept.
							extraInfo = line;
						}
					}
				} // while
				// Only reached after the whole file is read. On an IOException the flag stays
				// false and the next getter call reads the file again.
				versionRelRead = true;
			} catch (IOException e) {
				// discard partial results so the getters return UNKNOWN
				patches = null;
				extraInfo = null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioe) {
						// ignore this, not really important at this point
					}
				}
			}
    	}
    }

}
