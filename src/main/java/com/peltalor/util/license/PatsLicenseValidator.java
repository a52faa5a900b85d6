/*
 * Turns a hex licence key into a PatsLicense: the hex is converted to bytes, decrypted with AES in
 * CFB mode, and the plaintext is split into a ddMMyy expiry, a user name and a host name. An empty
 * key yields a trial licence that ends at the supplied calendar time. A key that fails to decrypt,
 * or has no '@' after the date, yields a non-trial licence that is already expired. Callers reach
 * a single lazily created instance through getLicenseValidator.
 */
package com.peltalor.util.license;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class PatsLicenseValidator {
    
    private static final String algorithm = "AES";
    private static final Logger logger = Logger.getLogger(PatsLicenseValidator.class);    

    private PatsLicenseValidator(){
        
    }
    
    /**
     * Holder class: the JVM initialises it, and so creates the instance, only on the first
     * getLicenseValidator call, and class initialisation runs once even across threads.
     */
    private static class LazyPatsLicenseValidator{
        static final PatsLicenseValidator licenseValidator = new PatsLicenseValidator();
    }
        
    public static PatsLicenseValidator getLicenseValidator(){
        return LazyPatsLicenseValidator.licenseValidator;
    }   

    /**
     * Decryption must use the same IV and key (getKey) that produced the licence key; changing
     * either makes every issued key decode to different bytes.
     */
    private IvParameterSpec getIV(){
        byte[] ivBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };                        
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        return ivSpec;     
    }
    
    private Key getKey() throws Exception{                   
        byte[] keyValue =
            new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };                    
        Key key = new SecretKeySpec(keyValue, algorithm);
        return key;
    }   
    
    private Cipher getCipher(int mode) throws Exception, NoSuchAlgorithmException, NoSuchPaddingException, 
            InvalidKeyException, InvalidAlgorithmParameterException {            
        // CFB with no padding works as a stream cipher, so the plaintext has exactly as many bytes
        // as the ciphertext; a new cipher is built and initialised on every call rather than
        // shared.
        Cipher chiper = Cipher.getInstance("AES/CFB/NoPadding");
        chiper.init(mode, getKey(),getIV());
        return chiper;
    }   
       
    private String decrypt(String encryptedText) throws Exception{
        Cipher chiper = getCipher(Cipher.DECRYPT_MODE);             
        byte[] byteArr = hexStringToByteArray(encryptedText);
        byte[] decValue = chiper.doFinal(byteArr);       
        // Bytes are turned into text with the platform default charset.
        return new String(decValue);
    }
    
    public PatsLicense decodeLicense(String licenseKey,Calendar trialPeriod){
        String decode = "";
        // An empty key skips both decryption and the '@' check, so decode stays empty and
        // getPatsLicense falls back to a trial licence.
        if (!licenseKey.isEmpty()) {
            try{
                // On any exception decode stays empty, its indexOf("@") is -1, and the
                // expired-licence branch below is taken.
                decode = decrypt(licenseKey);              
            }catch (Exception e){
                logger.error("failed to decode the license : " + e.getMessage());                
            }
            // A key that does not decode to ddMMyy, user name, '@' and host name is an expired
            // licence, not a trial.
            if (decode.indexOf("@") < 6) {
                return new PatsLicense("", "", null, false);
            }
        }                
        
        return getPatsLicense(decode,trialPeriod);
    }
    
    private PatsLicense getPatsLicense(String decodedLicense,Calendar trailPeriod){
        // Layout example "ddMMyyuser@pc01": the expiry text is the first six characters, '@' is at
        // index 10, the user is "user" and the machine is "pc01". A string of six characters or
        // fewer becomes a trial licence from trailPeriod.
        if(decodedLicense.length() > 6) {// assume userName contains at least one char
            String expDateMsg = decodedLicense.substring(0, 6);
            int index = decodedLicense.indexOf("@");
            String userName = decodedLicense.substring(6, index);
            String machineName = decodedLicense.substring(index + 1, decodedLicense.length());

            Date expiryDate = getExpiryDate(expDateMsg);
            return new PatsLicense(machineName, userName, expiryDate, false);
        }        
        
        return new PatsLicense(trailPeriod.getTime());
    }    
    
    
    private Date getExpiryDate(String expDateMsg){                
        
        // Fixed positions: characters 0-1 are the day, 2-3 the month and 4-5 the two-digit year.
        String dd = expDateMsg.subSequence(0, 2).toString();
        String MM = expDateMsg.subSequence(2, 4).toString();
        String yy = expDateMsg.subSequence(4, 6).toString();
        String one_day_in_time = "23:59:59";// expires by the midnight of the last day.
        String dateString = dd + "-"+MM+"-"+yy+" "+one_day_in_time; // 28-02-14 23:59:59        
        
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy hh:mm:ss");                
        Date expiryDate = null;
        try {
            expiryDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            logger.error("failed to get ExpiryDate " + e.getMessage());            
        }       
        // Null when parsing fails; PatsLicense then substitutes the current time, so the licence
        // counts as expired.
        return expiryDate;
    }
    
    private byte[] hexStringToByteArray(String hexaString){
        int len = hexaString.length();
        byte[] data = new byte[len/2];
        for (int i = 0; i < len; i+=2) {
            // Each pair of hex digits becomes one byte, with the first digit shifted left four
            // bits: "1F" gives (1 << 4) + 15 = 31. Character.digit accepts both letter cases.
            data[i/2] = (byte)((Character.digit(hexaString.charAt(i), 16) << 4)
                                 + Character.digit(hexaString.charAt(i+1), 16));
        }
        return data;
    }
    
    public static void main(String ar[]) throws Exception{
         PatsLicenseValidator validator = new PatsLicenseValidator();
         // Manual check: decodes a fixed key with the current time as the trial period and prints
         // whether the result is valid on this machine.
         String licenseKey = "F73F619FB672FFD8859B8640FBA0D7FF3AF9CC7A0EA014E1DC04D7";
        PatsLicense license =  validator.decodeLicense(licenseKey,Calendar.getInstance());              
         System.out.println(license.isLicenseValid());                              
    }
}
