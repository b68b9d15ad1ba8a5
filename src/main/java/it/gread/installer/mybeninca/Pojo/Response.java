/*
 * Collects the outcome of one HTTP call: status code, raw body as bytes or text, an optional
 * stream and parsed result objects. The setOutputBody overloads pick the target field from the
 * argument's static type: ResultModels goes to outputBody, ResultCustomers to customers,
 * ResultAddCustomer to addcustomers and ResultAddProduct to addproduct. Callers must read back
 * through the getter that matches the overload used.
 */
package it.gread.installer.mybeninca.Pojo;

import it.gread.installer.shell.Pojo.ResultCustomers;

import java.io.InputStream;

public class Response {


    private int httpCode;
    private byte[] httpByteResponsePayload;
    private String httpResponsePayload;

    private ResultLogin outBodyLogin;
    private ResultModels outputBody;
    private ResultAddCustomer addcustomers;
    private ResultAddProduct addproduct;
    private ResultCustomers customers;
    /**
     * Stored as given; this class neither reads nor closes the stream.
     */
    private InputStream inputStream;


    private User userCreted;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public byte[] getHttpByteResponsePayload() {
        return httpByteResponsePayload;
    }

    public void setHttpByteResponsePayload(byte[] httpByteResponsePayload) {
        this.httpByteResponsePayload = httpByteResponsePayload;
    }

    public String getHttpResponsePayload() {
        return httpResponsePayload;
    }

    public void setHttpResponsePayload(String httpResponsePayload) {
        this.httpResponsePayload = httpResponsePayload;
    }

    public ResultAddProduct getAddproduct() {
        return addproduct;
    }

    public User getUserCreted() {
        return userCreted;
    }

    public void setUserCreted(User userCreted) {
        this.userCreted = userCreted;
    }

    public ResultLogin getOutBodyLogin() {
        return outBodyLogin;
    }

    public void setOutBodyLogin(ResultLogin outBodyLogin) {
        this.outBodyLogin = outBodyLogin;
    }

    public ResultModels getOutputBody() {
        return outputBody;
    }

    public void setOutputBody(ResultModels outputBody) {
        this.outputBody = outputBody;
    }

    public void setOutputBody(ResultCustomers cst) {
        this.customers = cst;
    }

    public ResultCustomers getCustomers() {
        return customers;
    }

    /**
     * Chosen over the ResultModels overload only when the argument's static type is
     * ResultAddCustomer. A ResultAddCustomer held in a ResultModels variable lands in outputBody
     * instead, and getAddcustomers then returns null. The same holds for ResultAddProduct.
     */
    public void setOutputBody(ResultAddCustomer cst) {
        this.addcustomers = cst;
    }

    public void setOutputBody(ResultAddProduct oprod) {
        this.addproduct = oprod;
    }

    public ResultAddCustomer getAddcustomers() {
        return addcustomers;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
