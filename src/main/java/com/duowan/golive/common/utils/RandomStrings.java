/*
 * Produces a random string of digits and ASCII letters of the requested length; zero or a negative
 * length gives an empty string.
 */
package com.duowan.golive.common.utils;

import java.util.Random;

public class RandomStrings {
    public static String generateRandomString(int length){
        StringBuilder builder=new StringBuilder();
        Random kindRandom = new Random();
        Random valueRandom = new Random();
        for(int i = 0; i < length; i++){
            // The kind is chosen first, each with chance 1/3, so a given digit (1/30) is likelier
            // than a given letter (1/78).
            switch (kindRandom.nextInt(3)){
                case 0:
                    builder.append(valueRandom.nextInt(10));
                    break;
                case 1:
                    builder.append((char)(valueRandom.nextInt(26)+'A'));
                    break;
                case 2:
                    builder.append((char)(valueRandom.nextInt(26)+'a'));
                    break;
            }
        }
        return builder.toString();
    }
}
