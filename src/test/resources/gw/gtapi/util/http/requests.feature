Feature: setup requests through the setup bridge

  Background:
    * def setup = new (Java.type('gw.gtapi.util.setup.KarateSetupBridgeImpl'))(karate, 'baseUrl')
    * def RequestBuilder = Java.type('gw.gtapi.util.http.RequestBuilder')

  @requests
  Scenario: JSON, query and multipart requests
    * def created = new RequestBuilder(setup, 'post').withPath(baseUrl + '/accounts').withJsonBody('{"name":"Ann"}').execute()
    * def createdStatus = created.getStatus()
    * def createdBody = created.getBody()
    * def read = new RequestBuilder(setup, 'get').withPath(baseUrl + '/accounts/' + createdBody.id).execute()
    * def readBody = read.getBody()
    * def found = new RequestBuilder(setup, 'get').withPath(baseUrl + '/accounts').withQueryParameter('name', 'Ann').execute().getBody()
    * def missing = new RequestBuilder(setup, 'get').withPath(baseUrl + '/accounts/none').execute()
    * def missingStatus = missing.getStatus()
    * def content = new (Java.type('java.io.ByteArrayInputStream'))(setup.readBytes('classpath:gw/gtapi/util/http/document.txt'))
    * def document = new RequestBuilder(setup, 'post').withPath(baseUrl + '/documents').isMultipart().withMetadataPart('{"title":"Q1"}').withContentPart(content, 'text/plain', 'document.txt').execute().getBody()
    * def failure = function(f){ try { f(); return null } catch (e) { return '' + e.message } }
    * def metadataFirst = failure(function(){ new RequestBuilder(setup, 'post').withMetadataPart('{}') })

  @bridge
  Scenario: servlet URL and files
    * def fromVariable = setup.getServletUrl()
    * def fromConfig = new (Java.type('gw.gtapi.util.setup.KarateSetupBridgeImpl'))(karate, { url: 'http://configured' }, 'url').getServletUrl()
    * def failure = function(f){ try { f(); return null } catch (e) { return '' + e.message } }
    * def unknown = failure(function(){ new (Java.type('gw.gtapi.util.setup.KarateSetupBridgeImpl'))(karate, 'unknownUrl').getServletUrl() })
    * def text = setup.readAsString('classpath:gw/gtapi/util/http/document.txt')
    * def bytes = setup.readBytes('classpath:gw/gtapi/util/http/document.txt').length
    * def withArgs = setup.readWithArgs('classpath:gw/gtapi/util/account-template.json', { name: 'Ann', status: ['open', 1] })
