package com.telrilor.apigee;

public class GenerateMacExample {

    // args: requestUrl httpMethod requestBody apiKey secretkey
    public static void main(String[] args) {
        System.out.println(GenerateMacUtil.generateMacToken(args[0], args[1], args[2], args[3], args[4]));
    }
}
