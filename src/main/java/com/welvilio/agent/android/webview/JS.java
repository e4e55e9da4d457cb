/*
 * Builds, as one string, a JavaScript program for a WebView to run. The script installs itself
 * only once per window, and only when `welvilioJsBridge` exists and the document URL is not empty.
 * It records navigation timing, a first-paint value and a first-screen estimate, window error
 * events, and the timing and sizes of each XMLHttpRequest, and it passes everything out through
 * bridge calls as JSON text. The load event queues one page report. Beforeunload, pagehide and
 * unload flush that report synchronously, and after the report is sent, queued errors are flushed
 * every ten seconds.
 */
package com.welvilio.agent.android.webview;

/**
 * 生成注入 WebView 的页面性能、JS 错误和 XHR 采集脚本
 */
public class JS {

    /**
     * Returns a new script on each call and keeps no state. The argument is pasted unescaped
     * between single quotes and becomes the script's `f`, sent as field `p` of every request
     * record. It therefore must not contain a single quote, a backslash or a line break. A Java
     * null turns into the text "null".
     */
    public static String getJs(String welvilioMobile_Android) {
        // In the page report, timings are relative to `navigationStart`, with -1 when absent.
        // `flag` adds 2 for first paint, 4 for first screen, 8 for DOMContentLoaded start and 1
        // for load end whenever each value reaches its bridge threshold. For example, slow first
        // paint plus slow load gives 3, and any nonzero flag also attaches the resource timings as
        // RD. Errors are merged by message, line, column and module, with repeats raising the
        // count. Open appends "#" plus a random id to the request URL, so the matching resource
        // entry can be found by that suffix.
        return "!function(u,f){" //u 为 window，f 为调用方传入的字符串
                /*以下是框架初始化*/
                + "function a(){return Date.now?Date.now():(new Date).valueOf()}" //获取时间戳（毫秒）
                + "function d(){var o=0;" //获取firstPaint重新计算后的值
                /*优先使用 requestAnimationFrame 记录的 firstPaint，没有时用 performance.getEntriesByName 估算*/
                + "if(S.firstPaint)o=S.firstPaint;else if(w){" //如果firstpaint已经取过值了，就直接使用，没有的话就重新获取
                + "var i=w.timing;o=i.domLoading,w.getEntriesByName&&h.each(v.querySelectorAll(\"head>link, head>script\"),function(e){" //循环 head 下直接包含的 link 和 script 元素
                + "var r;"
                + "if(\"LINK\"==e.tagName?r=e.href:\"SCRIPT\"!=e.tagName||e.defer||e.async||(r=e.src)," //link 取 css 地址，非 defer/async 的 script 取 js 地址
                + "r){var t=w.getEntriesByName(r);" //获取该资源的加载性能数据
                + "if(1==t.length){var n=t[0].responseEnd+i.navigationStart;" //只有一条记录时，用加载结束时间+打开时间作为候选显示时间
                + "o<n&&(o=n)" //取fp最迟的显示值
                + "}}}),o-=i.navigationStart," //转相对值
                + "S.firstPaint=Math.round(o)"
                + "}"
                + "return o}" //return firstpaint最终值
                + "function c(n){" //计算首屏，n 为截止时间点
                + "if(S.fs)return S.fs;" //如果算过，就直接使用上次算的值
                + "S.firstPaint||d();var o=S.firstPaint;" //如果firstpaint没初始化的话，就需要先初始化
                + "if(!document.createElement(\"img\").getBoundingClientRect" //不支持 getBoundingClientRect 时使用firstpaint作为fs
                + ")return o;"
                + "if(w&&w.getEntriesByName){" //支持 performance.getEntriesByName 时才计算
                + "var r=u.innerHeight,t=[];" //r为当前视窗高度
                + "h.each(v.querySelectorAll(\"img\"),function(e){" //开始遍历所有img
                + "!function(e){" //判断当前img是否可见（display 不为 none）
                + "var r=\"none\";if(u.getComputedStyle){" //判断当前浏览器是否支持getComputedStyle
                + "var t=e.ownerDocument.defaultView;" //获取当前元素的视窗
                + "t&&t.opener||(t=u)," //没有视窗或视窗没有 opener 时使用当前 window
                + "r=t.getComputedStyle(e).display" //获取该元素计算后的 display
                + "}else e.currentStyle&&(r=e.currentStyle.display);" //如果不支持getComputedStyle，则使用IE提供的currentStyle
                + "return r&&\"none\"!=r" //display=none 视为不可见
                + "}(e)&&\"\"!=e.src" //如果当前图片可见，同时有src时
                + "&&function(e){var r;" //计算图片到页面顶部的距离
                + "if(\"undefined\"!=typeof e.getBoundingClientRect)"
                + "{r=e.getBoundingClientRect();" //获取当前元素到视窗的距离
                + "var t=u.pageYOffset;return r.top+(0===t?0:t||v.scrollTop||0)-(v.clientTop||0)" //加上页面滚动的距离
                + "}}(e)"
                + "<r" //在首屏高度内的元素
                + "&&t.push(e.src)" //当前图片元素加入数组
                + "}),h.each(t," //循环前面得到的可视图片元素数组
                + "function(e){"
                + "var r=w.getEntriesByName(e);" //获取图片加载性能数据
                + "if(r.length){"
                + "var t=r[0].responseEnd;" //图片结束时间比当前值大时以该值为准
                + "r[0].fetchStart<=n&&o<t&&(o=t)}})}"
                + "return S.fs=Math.round(o),o"
                + "}"
                + "function l(e){" //合并相同异常
                + "var r=[],t={};" //存放异常数据
                + "for(var n in h.each(e," //遍历当前异常数组
                + "function(e){"
                + "var r=s(e[1],e[2],e[3],e[6]);" //用 message、行、列以及moduleName 生成异常的键
                + "t[r]?t[r][4]+=1:t[r]=[e[1],e[2],e[3],e[4]==v.URL?\"#\":e[4],1,e[5],e[6],e[7],e[8],e[0]]" //相同异常累加次数，否则依次存放message,line,col,file,num,stack,moduleName,flag,name,time
                + "}),t)"
                + "r.push(t[n]);"
                + "return r"
                + "}"
                + "function g(){" //上报js错误真实方法，通过this传入
                + "if(this.errors.length){" //判断是否有错
                + "var e=l(this.errors);" //经过函数l处理后是相同异常只显示一次的数组
                + "try{welvilioJsBridge.log(\"after dom error:\"+(e?h.stringify(e):\"\")),"
                + "h.each(e,function(e){"
                + "var r={pvid:E,url:v.URL,msg:e[0],line:e[1],col:e[2],file:e[3],num:e[4],stack:e[5],flag:e[7],name:e[8],time:e[9]};"
                + "welvilioJsBridge.errorData(h.stringify(r))"
                + "})}catch(r){bonreeJsBridge.log(r)}"
                + "this.errors=[]"
                + "}"
                + "}"

                + "function r(e){"
                + "function r()"
                + "{y.send()"
                + "}"
                + "return "
                + "welvilioJsBridge.log(\"submitData, sync=\"+e),!!S.load_time||(y.initEndTime(),S.load_time=a(),void(9===e?r():setTimeout(r,0)))"
                + "}"

                + "function t(){"
                + "n||(B=!0,welvilioJsBridge.log(\"sync flushData\"),r(9)),h.bind(g,y)(),n=1"
                + "}"

                + "function s(e,r,t,n){"
                + "return String(e)+String(r)+String(t)+String(n)"
                + "}"

                + "function i(){"
                + "function e(e){"
                + "return e<0?NaN:e<=30?0|Math.random()*(1<<e):e<=53?(0|Math.random()*(1<<30))+(0|Math.random()*(1<<e-30))*(1<<30):NaN"
                + "}"
                + "function r(e,r){"
                + "for(var t=e.toString(16),n=r-t.length,o=\"0\";0<n;n>>>=1,o+=o)1&n&&(t=o+t);"
                + "return t"
                + "}"
                + "return r(e(32),8)+\"-\"+r(e(16),4)+\"-\"+r(16384|e(12),4)+\"-\"+r(32768|e(14),4)+\"-\"+r(e(48),12)"
                + "}"

                + "function p(){"
                + "return window.performance&&window.performance.now?window.performance.now():a()"
                + "}"

                + "function m(e){"
                + "return\"string\"==typeof e?e.length:window.ArrayBuffer&&e instanceof ArrayBuffer?e.byteLength:window.Blob&&e instanceof Blob?e.size:e&&e.length?e.length:0"
                + "}"

                + "var h={wrap:function(e,r,t,n,o){"
                + "try{"
                + "var i=r[t]"
                + "}catch(a){"
                + "if(welvilioJsBridge.log(a),!e)return!1"
                + "}"
                + "if(!i&&!e)return!1;if(i&&i._br_wrap)return!1;"
                + "try{"
                + "r[t]=n(i,o)"
                + "}catch(a){"
                + "return welvilioJsBridge.log(a),!1"
                + "}"
                + "return r[t]._br_wrap=[i],!0"
                + "},unwrap:function(e,r){"
                + "try{"
                + "var t=e[r]._br_wrap;"
                + "t&&(e[r]=t[0])"
                + "}catch(n){"
                + "welvilioJsBridge.log(n)"
                + "}"
                + "},each:function(e,r){var t;if(e)for(t=0;t<e.length&&(!e[t]||!r(e[t],t,e));t+=1);},sh:function(e,r,t,n){return e.addEventListener?e.addEventListener(r,t,n):!!e.attachEvent&&e.attachEvent(\"on\"+r,t)},stringify:function e(r){switch(typeof r){case\"object\":if(!r)return\"null\";if(r instanceof Array){for(var t=\"[\",n=0;n<r.length;n++)t+=(0<n?\",\":\"\")+e(r[n]);return t+\"]\"}if(r instanceof Date)return r.getTime().toString();for(var o in t=\"{\",n=0,r)if(\"function\"!=typeof r[o]){var i=e(r[o]);t+=(0<n?\",\":\"\")+e(o)+\":\"+i,n++}return t+\"}\";case\"string\":return'\"'+r.replace(/([\\\"\\\\])/g,\"\\\\$1\").replace(/\\r/g,\"\\\\r\").replace(/\\n/g,\"\\\\n\")+'\"';case\"number\":return r.toString();case\"boolean\":return r?\"true\":\"false\";case\"function\":return e(r.toString());case\"undefined\":default:return'\"undefined\"'}},trim:String.prototype.trim?function(e){return null==e?\"\":String.prototype.trim.call(e)}:function(e){return null==e?\"\":e.toString().replace(/^\\\\s+/,\"\").replace(/\\\\s+$/,\"\")},extend:function(e,r){if(e&&r)for(var t in r)r.hasOwnProperty(t)&&(e[t]=r[t]);return e},bind:function(e,r){return function(){return e.apply(r,arguments)}}},y={"
                + "ready:function(){return S.load_time},initEndTime:function(){S.end_time||(S.end_time=a())},send:function(){"
                + "if(this.sended)"
                + "return welvilioJsBridge.log(\"return false, sended = \"+this.sended),!1;"
                + "if(!this.ready())"
                + "return welvilioJsBridge.log(\"return false,  this.ready() = \"+this.ready()),"
                + "!1;"
                + "var u=S.st,e={};try{"
                + "var r=function(){"
                + "function e(e){return welvilioJsBridge.log(e+\" 调试 \"+(0<t[e]?t[e]-u:-1)),0<t[e]?t[e]-u:-1}"
                + "var r={};"
                + "if(w&&w.timing)"
                + "{"
                + "var t=w.timing;"
                + "u=t.navigationStart;"
                + "var n=e(\"domainLookupStart\"),o=e(\"domainLookupEnd\"),"
                + "i=e(\"redirectStart\"),a=e(\"redirectEnd\"),s=e(\"connectStart\"),d=e(\"connectEnd\");"
                + "r={ns:u,url:v.URL,pvid:E,fs:e(\"fetchStart\"),reqs:e(\"requestStart\"),rsps:e(\"responseStart\"),rspe:e(\"responseEnd\"),"
                + "dcles:e(\"domContentLoadedEventStart\"),"
                + "dclee:e(\"domContentLoadedEventEnd\"),"
                + "di:e(\"domInteractive\"),dc:e(\"domComplete\"),dl:e(\"domLoading\"),"
                + "les:e(\"loadEventStart\"),lee:e(\"loadEventEnd\"),"
                + "ues:e(\"unloadEventStart\"),uee:e(\"unloadEventEnd\")"
                + ",cs:-1,ce:-1,dls:-1,dle:-1,rds:-1,rde:-1,scs:-1,flag:0},"
                + "0<=d-s&&(r.cs=s,r.ce=d)," //构造connect的起始点
                + "0<=o-n&&(r.dls=n,r.dle=o)," //构造dnslookup的起始点
                + "(0<=a-i||0<a)&&(r.rds=i,r.rde=a)," //构造重定向的起始点
                + "0==r.lee&&(r.ue=S.load_time-u)," //loadEventEnd 为 0 时用记录的 load 时间计算
                + "S.firstPaint&&(S.firstPaint=S.firstPaint-u)," //firstpaint 转相对值
                + "t.secureConnectionStart&&(r.scs=e(\"secureConnectionStart\"))" //如果支持该api，同时计算该值
                + "}"
                + "if(y.ct&&(r.ct=y.ct-u),"
                + "w&&w.getEntriesByType)"
                + "{"
                + "var c=w.getEntriesByType(\"navigation\");"
                + "r.pfl=c.length&&c[0].encodedBodySize?c[0].encodedBodySize:0" //主文档编码后的大小
                + "}"
                + "return r"
                + "}(),t=0;"
                + "d()>=b.fp_threshold&&(t+=2)," //fp时间大于规定值
                + "c(r.lee)>=b.fs_threshold&&(t+=4)," //fs时间大于规定值
                + "r.dcles>=b.dcles_threshold&&(t+=8)," //domready大于规定值
                + "r.lee>=b.lee_threshold&&(t+=1)," //loadevent大于规定值
                + "0<t&&(e=function(e){function r(e){return 0<s[e]?s[e]:0}var t=w;if(t&&t.getEntriesByType){var n=[],o=S.ra,i=t.getEntriesByType(\"resource\");i&&(o=o.concat(i));for(var a=0;a<o.length;a++){var s=o[a],d={st:r(\"startTime\"),rt:s.initiatorType,name:s.name,dr:r(\"duration\"),fs:r(\"fetchStart\"),dls:r(\"domainLookupStart\"),dle:r(\"domainLookupEnd\"),cs:r(\"connectStart\"),ce:r(\"connectEnd\"),scs:r(\"secureConnectionStart\"),reqs:r(\"requestStart\"),rsps:r(\"responseStart\"),rspe:r(\"responseEnd\"),ts:s.transferSize||0,ens:s.encodedBodySize||0,des:s.decodedBodySize||0};n.push(d)}return n}return null}(0<r.les?r.les:S.load_time)," //有指标超过规定值时采集资源数据
                + "r.flag=t)"
                + ";"
                + "var n={firp:S.firstPaint,"
                + "firs:S.fs,"
                + "dr:r.lee};h.extend(r,n),"
                + "welvilioJsBridge.log(\"page: \"+h.stringify(r))}catch(s){welvilioJsBridge.log(s)}var o={};o.RD=e||\"\";var i=[];r.jen=0,S&&S.isLoad&&(!B&&this.errors.length&&(i=l(this.errors),r.jen=i.length,welvilioJsBridge.log(\"before dom error:\"+(i?h.stringify(i):\"\")),this.errors=[]),o.ED=i||\"\",r.header=\"\",o.PD=r||\"\",welvilioJsBridge.pageData(o?h.stringify(o):\"\"));"
                + "var a=h.bind(g,this);"
                + "return a(),"
                + "setInterval(a,1e4),"
                + "this.sended=!0,"
                + "this.sa(1)"
                + ","
                + "!0"
                + "},sa:function(e){"
                + "this.ready()},errors:[],xhrs:[]};"

                + "if(!u._br_runtime&&\"undefined\"!=typeof welvilioJsBridge){"
                + "var v=document;if(\"\"==v.URL)return welvilioJsBridge.log(\"doc.URL is empty\");var S=u._br_runtime={st:a(),ra:[]},b={fp_threshold:welvilioJsBridge.fp(),fs_threshold:welvilioJsBridge.fs(),dcles_threshold:welvilioJsBridge.dcles(),lee_threshold:welvilioJsBridge.lee()};welvilioJsBridge.log(\"fp:\"+b.fp_threshold+\", fs:\"+b.fs_threshold+\", dcles:\"+b.dcles_threshold+\", lee:\"+b.lee_threshold),String.prototype.startsWith||(String.prototype.startsWith=function(e,r){return r=r||0,this.indexOf(e,r)===r});for(var E=i(),"
                + "w=u.performance?u.performance:u.Performance,"
                + "n=null,B=!1,_={},L=!1,o=[[\"load\",function(){welvilioJsBridge.log(\"load event begin.\"),r(),S&&(S.isLoad=!0)}],[\"beforeunload\",function(){welvilioJsBridge.log(\"beforeunload event begin.\"),t()}],[\"pagehide\",function(){welvilioJsBridge.log(\"pagehide event begin.\"),t()}],[\"unload\",function(){welvilioJsBridge.log(\"unload event begin.\"),t()}]"
                + "],"
                + "T=0;T<o.length;T++)h.sh(u,o[T][0],o[T][1],!1);u.addEventListener?(welvilioJsBridge.log(\"add error listener\"),h.sh("
                + "u,\"error\",function e(r){"
                + "welvilioJsBridge.log(\"js error:\"+r.message);"
                + "var t=arguments,"
                + "n=\"unknown\","
                + "o=[a()];"
                + "if(0!=t.length){"
                + "if(\"string\"==typeof r);"
                + "else if(r instanceof Event"
                + "||u.ErrorEvent&&r instanceof ErrorEvent"
                + "){if(o[1]=r.message||(r.error&&r.error.constructor.name)+(r.error&&r.error.message)||\"\",o[2]=r.lineno?r.lineno:0,o[3]=r.colno?r.colno:0,o[4]=r.filename||r.error&&r.error.fileName||r.target&&r.target.baseURI||\"\",!o[4])return void welvilioJsBridge.log(\"on error: filename is empty and ignored\");o[4]==v.URL&&(o[4]=\"#\"),r.error?(o[5]=r.error.stack,o[6]=r.error.moduleName):(o[5]=null,o[6]=null);var i=s(o[1],o[2],o[3],o[6]);"
                + "if(o[7]=0,L||(o[7]=1,L=!0),_[i]=!0,"
                + "o[1]===n&&o[4]===n)return;"
                + "r.error?o[8]=r.error.name:o[8]=null,o[9]=a()-(w.timing&&w.timing.navigationStart||S.st)"
                + "}"
                + "y.errors.push(o)}},!1))"
                + ":welvilioJsBridge.log(\"add error listener fail!\");"

                /*----------------以下自定义事件-----------------*/
                + "var J=[[\"DOMContentLoaded\",function(){welvilioJsBridge.log(\"DOMContentLoaded\"),y.initEndTime()}],[\"readystatechange\",function(){\"complete\"===v.readyState&&y.initEndTime()}]];"
                + "for(T=0;T<J.length;T++)h.sh(v,J[T][0],J[T][1],!1);"
                + "h.wrap(!1,u,\"requestAnimationFrame\",function(e){"
                + "return function(){"
                + "return S.firstPaint=a(),(u.requestAnimationFrame=e).apply(this,arguments)}"
                + "}),"
                /*--------------------------------------------*/

                /*----------------以下xhr劫持-----------------*/
                + "u.XMLHttpRequest&&u.XMLHttpRequest.prototype&&(h.wrap(!1,u.XMLHttpRequest.prototype,\"open\",function(o){" //劫持 open，在 url 后追加唯一标识
                + "return function(){var e=i(),r=arguments[1]+\"#\"+e,t=\"#\"+e;this._runtime={extra:t,method:arguments[0],url:arguments[1],start:p()},arguments[1]=r;try{return o.apply(this,arguments)}catch(n){return Function.prototype.apply.call(o,this,arguments)}}}),"
                + "h.wrap(!1,u.XMLHttpRequest.prototype,\"send\",function(a){return function(){" //劫持 send
                + "function o(){2===d.readyState&&d._runtime&&(d._runtime.fb=d._runtime.fb||p()),4===d.readyState&&function(){" //请求完成时整理并上报数据
                + "var e,r,t,n=d._runtime;if(n){if(n.endAll=p(),n.s=d.status,\"\"===d.responseType||\"text\"===d.responseType)n.res=m(d.responseText);else if(d.response)n.res=m(d.response);else try{n.res=m(d.responseText)}catch(s){n.res=0}"
                + "if(r=u.performance&&u.performance.timing?u.performance.timing.loadEventEnd:S.load_time,window.performance&&window.performance.getEntriesByType){var o=window.performance.getEntriesByType(\"resource\");if(o.length)for(var i=0;i<o.length;i++)if(t=new RegExp(n.extra),\"xmlhttprequest\"===o[i].initiatorType&&t.test(o[i].name))var a=o[i]}" //按追加的标识找到对应的资源性能数据
                + "e={u:n.url,m:n.method,st:n.s,s:n.start,req:n.req,res:n.res,e:n.endAll-n.start,fb:n.fb?n.fb-n.start:0,d:n.end?n.end-n.start:0,cb:c||0,a:n.param,oe:0===r?1:n.start-r?0:1,ds:window.performance&&window.performance.now&&a?a.domainLookupStart:0,de:window.performance&&window.performance.now&&a?a.domainLookupEnd:0,cs:window.performance&&window.performance.now&&a?a.connectStart:0,ce:window.performance&&window.performance.now&&a?a.connectEnd:0,ssl:window.performance&&window.performance.now&&a?a.secureConnectionStart:0},"
                + "d.getAllResponseHeaders&&(e.h=(d.getAllResponseHeaders()||\"\").substring(0,2e3)),"
                + "welvilioJsBridge.xhrData(e?h.stringify({i:E,p:f,u:e.u,m:e.m,st:e.st,s:e.s,req:e.req,res:e.res,e:e.e,fb:e.fb,d:e.d,cb:e.cb,h:e.h,a:'',oe:e.oe,ds:e.ds,de:e.de,cs:e.cs,ce:e.ce,ssl:e.ssl}):\"\"),d._runtime=null}}()}"
                + "function e(n){return function(){var e,r;2===d.readyState&&d._runtime&&(d._runtime.fb=d._runtime.fb||p()),4===d.readyState&&d._runtime&&(d._runtime.end=e=p(),d._runtime.readyState=4);try{r=n&&n.apply(this,arguments)}catch(t){}return 4===d.readyState&&(c=p()-e),o(),r}}" //包装 onreadystatechange，记录回调耗时
                + "var r,t=arguments;if(!this._ignore){this._runtime.start=p(),this._runtime.req=t[0]?m(t[0]):0,this._runtime.param=t[0]?((r=t[0]).toString?r.toString():\"\").substring(0,2e3):\"\";var d=this,c=0,n=h.wrap(!1,this,\"onreadystatechange\",e);n||h.sh(this,\"readystatechange\",o,!1),n||setTimeout(function(){h.wrap(!1,d,\"onreadystatechange\",e)},0)}"
                + "try{return a.apply(this,t)}catch(i){return Function.prototype.apply.call(a,this,t)}}})),"
                /*----------------------------------------------*/
                + "window._br_runtime&&(window._br_runtime.getData=function(u){" //供外部主动获取页面与资源数据
                + "var e=function(){function e(e){return welvilioJsBridge.log(e+\" 调试 \"+(0<t[e]?t[e]-startTime:-1)),0<t[e]?t[e]-startTime:-1}var r={};if(w&&w.timing){var t=w.timing;startTime=t.navigationStart;var n=e(\"domainLookupStart\"),o=e(\"domainLookupEnd\"),i=e(\"redirectStart\"),a=e(\"redirectEnd\"),s=e(\"connectStart\"),d=e(\"connectEnd\");r={ns:startTime,url:u||\"\",pvid:E,fs:e(\"fetchStart\"),reqs:e(\"requestStart\"),rsps:e(\"responseStart\"),rspe:e(\"responseEnd\"),dcles:e(\"domContentLoadedEventStart\"),dclee:e(\"domContentLoadedEventEnd\"),di:e(\"domInteractive\"),dc:e(\"domComplete\"),dl:e(\"domLoading\"),les:e(\"loadEventStart\"),lee:e(\"loadEventEnd\"),ues:e(\"unloadEventStart\"),uee:e(\"unloadEventEnd\"),cs:-1,ce:-1,dls:-1,dle:-1,rds:-1,rde:-1,scs:-1,flag:0},0<=d-s&&(r.cs=s,r.ce=d),0<=o-n&&(r.dls=n,r.dle=o),(0<=a-i||0<a)&&(r.rds=i,r.rde=a),0==r.lee&&(r.ue=S.load_time-startTime),S.firstPaint&&(S.firstPaint=S.firstPaint-startTime),t.secureConnectionStart&&(r.scs=e(\"secureConnectionStart\"))}if(y.ct&&(r.ct=y.ct-startTime),w&&w.getEntriesByType){var c=w.getEntriesByType(\"navigation\");r.pfl=c.length&&c[0].encodedBodySize?c[0].encodedBodySize:0}return r}(),"
                + "r=function(){function e(e){return 0<a[e]?a[e]:0}var r=w;if(r&&r.getEntriesByType){var t=[],n=S.ra,o=r.getEntriesByType(\"resource\");o&&(n=n.concat(o));for(var i=0;i<n.length;i++){var a=n[i],s={st:e(\"startTime\"),rt:a.initiatorType,name:a.name,dr:e(\"duration\"),fs:e(\"fetchStart\"),dls:e(\"domainLookupStart\"),dle:e(\"domainLookupEnd\"),cs:e(\"connectStart\"),ce:e(\"connectEnd\"),scs:e(\"secureConnectionStart\"),reqs:e(\"requestStart\"),rsps:e(\"responseStart\"),rspe:e(\"responseEnd\"),ts:a.transferSize||0,ens:a.encodedBodySize||0,des:a.decodedBodySize||0};t.push(s)}return t}return null}();"
                + "bonreeJsBridge.pageData(h.stringify({PD:e,RD:r}))})}}(window,'"
                + welvilioMobile_Android + "');";
    }
}
