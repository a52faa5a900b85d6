/*
 * Holds a licence's machine name, user name, expiry date and trial flag, and checks it against the
 * running host and login user. A licence is valid only while its expiry lies after the current
 * time and both names match, ignoring case.
 */
package com.peltalor.util.license;

import com.peltalor.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public final class PatsLicense {
   
    private  static final Logger logger = Logger.getLogger(PatsLicense.class);    
    private final String machineName,userName;
    private final Date expiryDate;
    private final boolean trial;
    
    
    /**
     * Builds a trial licence bound to the current host and user, so the name checks in
     * isLicenseValid pass on this machine and only the date can fail.
     */
    public PatsLicense(Date expiryDate){
        this(getSystemName(),getLoginUserName(),expiryDate,true);
    }
    
    public PatsLicense(String machineName,String userName,Date expiryDate,boolean trial){
        this.machineName = machineName;
        this.userName = userName;
        // A null expiry becomes the current time, which isLicenseValid already treats as expired
        // because the expiry is then not after now.
        this.expiryDate = expiryDate == null ? Calendar.getInstance().getTime() : expiryDate;
        this.trial = trial;
    }    
   
    @Override
    public String toString(){
        return machineName+"@"+userName+"@"+expiryDate; 
    }
        
    public boolean isLicenseValid(){                     
        return expiryDate.after(Calendar.getInstance().getTime()) 
                && getSystemName().equalsIgnoreCase(machineName) 
                && getLoginUserName().equalsIgnoreCase(userName);      
    }
    
    /**
     * Returns an empty string when the local host name can't be resolved.
     */
    private static String getSystemName(){
        String systemName = "";
        try {
            InetAddress addr;
            addr = InetAddress.getLocalHost();            
            systemName = addr.getHostName();            
        } catch (UnknownHostException e) {
            logger.error("Error while reading system name ", e);
        }
        return systemName;
    }
    
    private static String getLoginUserName(){
        String username = System.getProperty("user.name");
        return username;
    }
    
    /**
     * Counts whole days from cal, after Utils.updateCalendar has had it, to the expiry, truncated
     * toward zero: 36 hours left gives 1, and a past expiry gives zero or a negative count.
     */
    public long getExpiryDays(){
        Calendar cal = Calendar.getInstance();
        Utils.updateCalendar(cal);
        return TimeUnit.MILLISECONDS.toDays(expiryDate.getTime() - cal.getTimeInMillis());
    }
    
    public boolean isTrial(){
        return trial;
    }
}
