[playlist]
NumberOfEntries=1
File1=http://stream.mivorio.com:8000/live
Title1=Mivorio Radio (stand-in stream playlist served by stubs.StubServer)
Length1=-1
Version=2
