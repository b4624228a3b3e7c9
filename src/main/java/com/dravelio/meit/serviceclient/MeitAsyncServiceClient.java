/*
 * Wraps each blocking MeitServiceClient call in an InternalAsyncTask, so the call runs off the
 * caller's thread and its outcome is tied to the supplied AsyncResult. Every public method follows
 * the same pattern. It captures the arguments as finals in an anonymous task, overrides
 * callBackgroundMethod to call one MeitServiceClient method, and then executes the task at once.
 * The constructor installs a MeitServiceClient as the inherited client, and getMeitServiceClient
 * casts it back. Any exception thrown inside callBackgroundMethod propagates out of it to the task
 * machinery instead of being caught here.
 */
package com.dravelio.meit.serviceclient;

import com.dravelio.meit.objectmodel.Classification;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.TestAnswers;
import com.dravelio.meit.objectmodel.TestDefinition;
import com.dravelio.meit.objectmodel.TestReader;
import com.dravelio.meit.objectmodel.TestResult;
import com.dravelio.meit.objectmodel.UserInfo;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

public class MeitAsyncServiceClient extends AbstractAsyncClient {

    public MeitAsyncServiceClient(){
        super();
        // getMeitServiceClient depends on this assignment; if client were replaced with another
        // type, its cast would throw ClassCastException.
        this.client = new MeitServiceClient();
    }

    private MeitServiceClient getMeitServiceClient(){
        return (MeitServiceClient)this.client;
    }

    public void resolveImageUrl(final String url, AsyncResult<InputStream> asyncResult) {
        InternalAsyncTask<InputStream> task = new InternalAsyncTask<InputStream>(asyncResult) {
            @Override
            public InputStream callBackgroundMethod() throws URISyntaxException {
                // The URI is built inside the background method, so a malformed url appears as a
                // URISyntaxException from the task rather than from resolveImageUrl itself.
                return getMeitServiceClient().resolveImageURL(new URI(url));
            }
        };
        // Returns without waiting for the call to finish; the value is only available through
        // asyncResult.
        task.execute();
    }

    public void getClassificationsAsync(AsyncResult<List<Classification>> asyncResult) {
        InternalAsyncTask<List<Classification>> task = new InternalAsyncTask<List<Classification>>(
                asyncResult) {
            @Override
            public List<Classification> callBackgroundMethod() throws Exception {
                return getMeitServiceClient().getClassificationObjs();
            }
        };
        task.execute();
    }

    /**
     * testNumber is forwarded unchanged to getClassificationForTestObjs. Unlike
     * getClassificationsAsync, this call is limited to one test.
     */
    public void getClassificationsForTestAsync(AsyncResult<List<Classification>> asyncResult, final String testNumber){
        InternalAsyncTask<List<Classification>> task = new InternalAsyncTask<List<Classification>>(
                asyncResult) {
            @Override
            public List<Classification> callBackgroundMethod() throws Exception {
                return getMeitServiceClient().getClassificationForTestObjs(testNumber);
            }
        };
        task.execute();

    }

    /**
     * The test number, Facebook token and Facebook id are captured together and forwarded in that
     * order to getClassificationForFriendsObjs.
     */
    public void getClassificationsForFriendsAsync(AsyncResult<List<Classification>> asyncResult, final String testNumber,
                                                  final String facebookToken, final String facebookId){
        InternalAsyncTask<List<Classification>> task = new InternalAsyncTask<List<Classification>>(
                asyncResult) {
            @Override
            public List<Classification> callBackgroundMethod() throws Exception {
                return getMeitServiceClient().getClassificationForFriendsObjs(testNumber, facebookToken, facebookId);
            }
        };
        task.execute();
    }

    /**
     * The locale is captured and forwarded to getTestDefinitionObj, so the definition fetched
     * depends on the locale the caller passes.
     */
    public void getTestDefinitionAsync(AsyncResult<TestDefinition> asyncResult, final Locale locale) {
        InternalAsyncTask<TestDefinition> task = new InternalAsyncTask<TestDefinition>(asyncResult) {
            @Override
            public TestDefinition callBackgroundMethod() throws Exception{
                return getMeitServiceClient().getTestDefinitionObj(locale);
            }
        };
        task.execute();

    }


    /**
     * The answers object is not copied, so changes made to it before the task runs can still reach
     * getResultObj.
     */
    public void getTestResultAsync(AsyncResult<TestResult> asyncResult, final TestAnswers answers) {
        InternalAsyncTask<TestResult> task = new InternalAsyncTask<TestResult>(asyncResult) {
            @Override
            public TestResult callBackgroundMethod() throws Exception {
                return getMeitServiceClient().getResultObj(answers);
            }
        };
        task.execute();
    }

    /**
     * Same locale forwarding as getTestDefinitionAsync, but it yields the TestReader.InfoInitial
     * from getInfoInitial.
     */
    public void getInfoInitialAsync(AsyncResult<TestReader.InfoInitial> asyncResult, final Locale locale){
        InternalAsyncTask<TestReader.InfoInitial> task = new InternalAsyncTask<TestReader.InfoInitial>(asyncResult) {
            @Override
            public TestReader.InfoInitial callBackgroundMethod() throws Exception{
                return getMeitServiceClient().getInfoInitial(locale);
            }
        };
        task.execute();
    }

    /**
     * The credentials are held by the task until it runs, and the UserInfo or failure arrives
     * through asyncResult.
     */
    public void doLoginAsync(final String user, final String pass, AsyncResult<UserInfo> asyncResult) {
        InternalAsyncTask<UserInfo> task = new InternalAsyncTask<UserInfo>(asyncResult) {
            @Override
            public UserInfo callBackgroundMethod() throws Exception {
                return getMeitServiceClient().doLogin(user, pass);
            }
        };
        task.execute();
    }

    /**
     * signupInfo is passed as-is to doSignup; like doLoginAsync, a success yields the resulting
     * UserInfo.
     */
    public void doSignupAsync(final SignupInfo signupInfo, AsyncResult<UserInfo> asyncResult) {
        InternalAsyncTask<UserInfo> task = new InternalAsyncTask<UserInfo>(asyncResult) {
            @Override
            public UserInfo callBackgroundMethod() throws Exception {
                return getMeitServiceClient().doSignup(signupInfo);
            }
        };
        task.execute();
    }

    /**
     * makeAppearInClassification returns nothing, so the task reports true once it completes
     * without throwing. A failure shows up as an exception, never as false.
     */
    public void makeAppearInClassification(final String testId, AsyncResult<Boolean> asyncResult) {
        InternalAsyncTask<Boolean> task = new InternalAsyncTask<Boolean>(asyncResult) {
            @Override
            public Boolean callBackgroundMethod() throws Exception {
                getMeitServiceClient().makeAppearInClassification(testId);
                return true;
            }
        };
        task.execute();
    }

    /**
     * Forwards userSocialId to getTestsExecInfo and delivers the resulting list of TestExecInfo
     * records.
     */
    public void getTestExecInfo(final String userSocialId, AsyncResult<List<MeitServiceClient.TestExecInfo>> asyncResult){
        InternalAsyncTask<List<MeitServiceClient.TestExecInfo>> task = new InternalAsyncTask<List<MeitServiceClient.TestExecInfo>>(asyncResult) {
            @Override
            public List<MeitServiceClient.TestExecInfo> callBackgroundMethod() throws Exception {
                return getMeitServiceClient().getTestsExecInfo(userSocialId);
            }
        };
        task.execute();
    }

    /**
     * Same shape as getTestExecInfo, but calls getMaxResultsInfo to get the TestMaxScoresInfo
     * list.
     */
    public void getTestMaxScoresInfo(final String userSocialId, AsyncResult<List<MeitServiceClient.TestMaxScoresInfo>> asyncResult){
        InternalAsyncTask<List<MeitServiceClient.TestMaxScoresInfo>> task = new InternalAsyncTask<List<MeitServiceClient.TestMaxScoresInfo>>(asyncResult) {
            @Override
            public List<MeitServiceClient.TestMaxScoresInfo> callBackgroundMethod() throws Exception {
                return getMeitServiceClient().getMaxResultsInfo(userSocialId);
            }
        };
        task.execute();
    }
}
